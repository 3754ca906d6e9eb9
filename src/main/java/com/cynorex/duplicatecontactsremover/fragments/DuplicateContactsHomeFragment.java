/*
 * Shows duplicate contacts in a list whose adapter is created in onCreateView, and every other
 * instance method uses that adapter, so they must run after the view exists. On each resume
 * loadAccounts rebuilds the static contactSources map, one entry for the phone plus one per device
 * account, and hands this fragment to ContactScanTask; startScan hands it to DuplicateContactsTask
 * instead. The toggle methods flip boolean state held here and push it to the adapter, and the
 * dialog helpers report to the user only while the host activity is alive. createVcfFile names and
 * creates the backup or deleted-contacts vCard files in the app's Documents folder.
 */
package com.cynorex.duplicatecontactsremover.fragments;

import app.ads.core.DuplicateContactsTask;
import app.ads.core.ContactScanTask;
import app.ads.core.ContactSource;
import app.ads.core.AppUtils;
import app.ads.core.DuplicateListAdapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.cynorex.duplicatecontact.contactmerger.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class DuplicateContactsHomeFragment extends Fragment {
    /**
     * Static, so it outlives this fragment; it is keyed by ContactSource.getKey, and a later
     * source with the same key replaces the earlier one.
     */
    public static HashMap contactSources = new HashMap();
    public static String statusText = "";
    /**
     * Value handed to the adapter on the next toggleSelectAll, then inverted; being static, it
     * carries across fragment instances.
     */
    public static boolean selectAllFlag = true;
    /**
     * Pads whole numbers to at least four digits, so 7 becomes "0007" while 12345 stays "12345".
     */
    public static DecimalFormat fileNumberFormat = new DecimalFormat("0000");

    public DuplicateListAdapter contactAdapter = null;
    public boolean duplicatesVisible = true;
    public boolean selectionOff = true;
    public boolean editMode = false;

    /**
     * deleted picks the name prefix: true gives "Deleted_", false gives "Backup_", then
     * AppUtils.fileSuffix() and ".vcf". An existing file of that name is returned as is. If
     * creation fails the error is only logged and the File is still returned, so callers cannot
     * assume it exists.
     */
    public static File createVcfFile(Context context, boolean deleted) {
        File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        StringBuilder sb = new StringBuilder();
        sb.append(deleted ? "Deleted_" : "Backup_");
        sb.append(AppUtils.fileSuffix());
        sb.append(".vcf");
        // createNewFile needs the parent directory to exist, so it is created first. With no
        // shared storage the directory is null and creation fails below.
        if (externalFilesDir != null && !externalFilesDir.exists()) {
            externalFilesDir.mkdirs();
        }
        File file = new File(externalFilesDir, sb.toString());
        try {
            if (!file.exists()) {
                // createNewFile returns false when the file appeared after the exists check; that
                // case becomes an IOException so it takes the same log-only path.
                if (!file.createNewFile()) {
                    throw new IOException("Cant able to create file");
                }
            }
            Log.e("TAG", "File Path= " + file.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View v = layoutInflater.inflate(R.layout.fragment_duplicate_contact_home, viewGroup, false);

        contactAdapter = new DuplicateListAdapter(getActivity(), new ArrayList());
        ListView listView = v.findViewById(R.id.contact_list);
        listView.setAdapter(contactAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Log.i("ContactsDupActivity", "Click on " + position);
                // The list position is passed unchanged as the adapter index, so list rows and
                // adapter items must stay in the same order.
                DuplicateContactsHomeFragment.this.contactAdapter.toggleItem(position);
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset without calling the adapter, so the next toggleSelection takes the
        // exitSelectionMode branch.
        selectionOff = false;
        try {
            loadAccounts();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A horizontal bar. The dialog cannot be cancelled, so the caller must dismiss the returned
     * instance.
     */
    public ProgressDialog showProgressDialog(String title, String msg) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(title);
        progressDialog.setMessage(msg);
        progressDialog.show();
        return progressDialog;
    }

    public void loadAccounts() {
        try {
            // Cleared first so accounts removed since the previous resume drop out of the map.
            contactSources.clear();
            ContactSource phoneSource = new ContactSource(getActivity(), "PHONE", null);
            contactSources.put(ContactSource.getKey(phoneSource), phoneSource);
            Account[] accounts = AccountManager.get(getActivity()).getAccounts();
            AuthenticatorDescription[] authenticatorTypes = AccountManager.get(getActivity()).getAuthenticatorTypes();
            for (int i = 0; i < accounts.length; i++) {
                // The local phone account type is skipped because the phone is already covered by
                // the PHONE source added above, which has no authenticator.
                if (!"com.android.localphone".equals(accounts[i].type)) {
                    ContactSource contactSource = new ContactSource(getActivity(), accounts[i].name, ContactSource.findAuthenticator(accounts[i].type, authenticatorTypes));
                    contactSources.put(ContactSource.getKey(contactSource), contactSource);
                }
            }
            Log.i("ContactsDupActivity", "Found accounts " + contactSources.size());
            // Only reached if building the map succeeded; any earlier exception is printed and no
            // scan starts.
            new ContactScanTask(this).execute(new Void[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DuplicateListAdapter getContactAdapter() {
        return contactAdapter;
    }

    public void startScan() {
        new DuplicateContactsTask(this).execute(new Void[0]);
    }

    public boolean toggleDuplicatesVisible() {
        // The adapter gets the value from before the flip, and the returned value is what the next
        // call will pass: starting from true, the first call passes true and returns false.
        contactAdapter.setDuplicatesVisible(duplicatesVisible);
        duplicatesVisible = !duplicatesVisible;
        return duplicatesVisible;
    }

    /**
     * Returns the new selectionOff: when it was true, enterSelectionMode runs and false comes
     * back, and the reverse.
     */
    public boolean toggleSelection() {
        if (selectionOff) {
            enterSelectionMode();
        } else {
            exitSelectionMode();
        }
        return selectionOff;
    }

    public boolean toggleSelectAll() {
        contactAdapter.setAllSelected(selectAllFlag);
        selectAllFlag = !selectAllFlag;
        return selectAllFlag;
    }

    public void setEditMode(boolean enabled) {
        editMode = enabled;
        if (enabled) {
            contactAdapter.enableEditMode();
        } else {
            contactAdapter.disableEditMode();
        }
    }

    public void showAlertDialog(String title, String msg) {
        try {
            // No dialog is built without a live activity to attach it to; the call is then only
            // logged.
            if (getActivity() != null && !getActivity().isFinishing()) {
                new AlertDialog.Builder(getActivity()).setMessage(msg).setTitle(title).setCancelable(false).setPositiveButton(this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Pressing OK also clears flag 1 through AppUtils.setFlag, unlike
                        // showInfoDialog, whose button only closes the dialog.
                        AppUtils.setFlag(getActivity(), 1, false);
                    }
                }).show();
            } else {
                Log.e("HomeFragment", "Saved from crashed mo5314b");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showInfoDialog(String title, String msg) {
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // A null listener leaves the button's default action, which dismisses the dialog.
                builder.setMessage(msg).setTitle(title).setCancelable(false).setPositiveButton(this.getString(R.string.ok), null);
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                Log.e("HomeFragment", "notifica");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void exitSelectionMode() {
        selectionOff = true;
        // Leaving selection mode enables the adapter's edit mode, and enterSelectionMode below
        // disables it; setEditMode drives the same two adapter calls directly.
        getContactAdapter().enableEditMode();
    }

    public void enterSelectionMode() {
        selectionOff = false;
        getContactAdapter().disableEditMode();
    }

}
