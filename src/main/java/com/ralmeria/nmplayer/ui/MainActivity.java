/*
 * Hosts the app's tabs behind a bottom navigation bar, and sends the user to login when no session
 * is stored. Each tab selection builds a new fragment and replaces the container with it. The
 * first tab comes from an intent extra, and a later intent can switch tabs. On Android 13 and
 * later it also asks for notification permission if not granted.
 */
package com.ralmeria.nmplayer.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ralmeria.nmplayer.R;
import com.ralmeria.nmplayer.data.AppPreferences;
import com.ralmeria.nmplayer.util.ThemeUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class MainActivity extends AppCompatActivity {
    /**
     * Holds a bottom navigation menu item id. Missing or unknown ids end up on Home.
     */
    public static final String EXTRA_OPEN_TAB = "open_tab";
    private BottomNavigationView bottomNavigation;

    @Override protected void onCreate(Bundle state) {
        // Returns right after finishing, so no layout is set and bottomNavigation stays null.
        super.onCreate(state); if (AppPreferences.get(this).getSession() == null) { startActivity(new Intent(this, LoginActivity.class)); finish(); return; }
        setContentView(R.layout.activity_main); bottomNavigation = findViewById(R.id.bottomNavigation);
        findViewById(R.id.themeButton).setOnClickListener(v -> ThemeUtils.toggle(this));
        bottomNavigation.setOnItemSelectedListener(item -> {
            int id = item.getItemId();
            // Any id not matched here falls back to HomeFragment. A new fragment is built on every
            // selection, so a tab does not keep its state between visits.
            Fragment fragment = id == R.id.nav_search ? new SearchFragment()
                    : id == R.id.nav_iptv ? new IptvFragment() : id == R.id.nav_downloads ? new DownloadsFragment()
                    : id == R.id.nav_profile ? new ProfileFragment() : new HomeFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
            return true;
        });
        int initialTab = getIntent().getIntExtra(EXTRA_OPEN_TAB, R.id.nav_home);
        // Only on first creation. On recreation, the fragment manager restores the container's
        // fragment itself.
        if (state == null) {
            bottomNavigation.setSelectedItemId(initialTab);
            // Runs the pending commit now, so the check below sees whether a fragment was actually
            // added.
            getSupportFragmentManager().executePendingTransactions();
            // If the tab is selected but the container is still empty, Home is added directly.
            if (bottomNavigation.getSelectedItemId() == initialTab
                    && getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) == null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragmentContainer, new HomeFragment()).commit();
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ApiHelper.checkPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) ApiHelper.requestPermissions(this,
                new String[]{Manifest.permission.POST_NOTIFICATIONS}, 901);
    }

    @Override protected void onNewIntent(Intent intent) {
        // setIntent makes getIntent return the latest intent. Selecting the item runs the
        // listener, which replaces the fragment.
        super.onNewIntent(intent); setIntent(intent);
        // Null when onCreate left early for the login screen.
        if (bottomNavigation != null) {
            bottomNavigation.setSelectedItemId(intent.getIntExtra(EXTRA_OPEN_TAB, R.id.nav_home));
        }
    }
}
