/*
 * Hosts three fragments in one container and swaps them with show, which also toggles the export
 * area and rebuilds the options menu. On start it shows the home fragment only once all contact
 * and account permissions are granted; otherwise it requests them, and closes if any is still
 * refused. Menu items and the export button do no work here but forward to the home and settings
 * fragments.
 */
package com.cynorex.duplicatecontactsremover.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.cynorex.duplicatecontact.contactmerger.R;
import com.cynorex.duplicatecontactsremover.fragments.DuplicateContactsHomeFragment;
import com.cynorex.duplicatecontactsremover.fragments.RecoverContactFrag;
import com.cynorex.duplicatecontactsremover.fragments.SettingsListPrefs;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;

/**
 * The launcher: the home, recover and settings screens behind a bottom navigation bar. The menu
 * drives the home screen; the export panel and its button belong to the settings screen.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Column names of the contacts data table; data1 to data3 are generic columns whose meaning
     * depends on each row's mime type.
     */
    public static final String[] CONTACT_PROJECTION = {"contact_id", "display_name", "data2", "data3",
            "data1", "lookup", "account_name", "account_type"};
    public static String exportError;

    /**
     * All three must be granted before the home screen shows. granted checks them in this order
     * and stops at the first one missing.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS};

    /**
     * The three fragments are created once with the activity and reused, so show can compare
     * against these instances, and each keeps its fields across tab switches.
     */
    public DuplicateContactsHomeFragment homeFragment = new DuplicateContactsHomeFragment();
    public RecoverContactFrag recoverFragment = new RecoverContactFrag();
    public SettingsListPrefs settingsFragment = new SettingsListPrefs();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // The export button sits in the activity layout rather than in the settings fragment. Each
        // click looks up the panel views afresh and hands them to the fragment.
        final MaterialButton exportButton = findViewById(R.id.export_button);
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsFragment.onExportClick(view, (TextView) findViewById(R.id.export_status),
                        (ProgressBar) findViewById(R.id.export_progress), (TextView) findViewById(R.id.export_count),
                        (LinearLayout) findViewById(R.id.export_panel), exportButton);
            }
        });

        BottomNavigationView navigation = findViewById(R.id.bottom_navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int id = item.getItemId();
                // Any item other than recover or settings falls back to the home fragment.
                show(id == R.id.nav_recover ? recoverFragment : id == R.id.nav_settings ? settingsFragment : homeFragment);
                return true;
            }
        });
        // The home screen reads the contacts as soon as it shows, so it waits for the permissions.
        if (granted()) {
            show(homeFragment);
        } else {
            // The request code is not checked on the result; onRequestPermissionsResult rechecks
            // every permission instead.
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }
    }

    public boolean granted() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void show(Fragment fragment) {
        // commitNow applies the swap at once, so isAdded is already current when the menu is
        // rebuilt two lines down.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitNow();
        // The export area is visible only while the settings fragment is the one shown.
        findViewById(R.id.export_area).setVisibility(fragment == settingsFragment ? View.VISIBLE : View.GONE);
        // Rebuilding the menu lets onCreateOptionsMenu add or drop the home menu to match the new
        // fragment.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The home menu appears only while the home fragment is attached, so the items handled
        // below only reach it then.
        if (homeFragment.isAdded()) {
            getMenuInflater().inflate(R.menu.home, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_select_all) {
            homeFragment.toggleSelectAll();
        } else if (id == R.id.menu_duplicates) {
            homeFragment.toggleDuplicatesVisible();
        } else if (id == R.id.menu_selection) {
            homeFragment.toggleSelection();
        } else if (id == R.id.menu_delete) {
            // The delete item calls startScan; the home tests show it backing up the selected
            // copies and then deleting them.
            homeFragment.startScan();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        super.onRequestPermissionsResult(requestCode, permissions, results);
        // Rereads every permission rather than the results array, so a partial grant counts as a
        // refusal: the activity shows a toast and closes.
        if (granted()) {
            show(homeFragment);
        } else {
            Toast.makeText(this, R.string.permissions_needed, Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
