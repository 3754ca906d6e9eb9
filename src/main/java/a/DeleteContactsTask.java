/*
 * Deletes the contacts selected in MainActivity's list as an AsyncTask. onPreExecute captures the
 * selected positions and shows progress, doInBackground may write those contacts as vCards to a
 * new backup file and then deletes them in one provider batch, and onPostExecute reports the
 * outcome and reloads the list.
 */
package a;

import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import app.ads.core.ContactEntry;
import app.ads.core.ContactWriter;
import app.ads.core.DuplicateListAdapter;

import com.cynorex.duplicatecontact.contactmerger.R;
import com.cynorex.duplicatecontact.contactmerger.they.MainActivity;
import com.cynorex.duplicatecontact.contactmerger.they.SettingsActivity;

import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Deletes the selected contacts of the older duplicates screen, first writing them to the next
 * numbered backup on external storage when its settings say so, then reads the contacts again.
 */
public class DeleteContactsTask extends AsyncTask<Void, Void, String> {
    public MainActivity activity;
    public ArrayList positions;
    public ProgressDialog progressDialog;
    public String backupFile;

    public DeleteContactsTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        // These are indexes into the adapter's shown rows, captured once so that the backup loop
        // and the delete loop use the same set.
        positions = activity.getContactAdapter().getSelectedPositions();
        progressDialog = activity.showProgress(activity.getString(R.string.deleting) + "...",
                positions.size() + " " + activity.getString(R.string.contacts));
    }

    @Override
    protected String doInBackground(Void... params) {
        DuplicateListAdapter adapter = activity.getContactAdapter();
        try {
            // When nothing is selected no file is created, so backupFile stays null and the
            // success message leaves it out.
            if (SettingsActivity.saveToSdCard && !positions.isEmpty()) {
                backupFile = MainActivity.nextBackupFileName(true);
                FileOutputStream out = new FileOutputStream(backupFile);
                // written starts false so the first card gets no leading line break; writeContact
                // returns true after each card.
                boolean written = false;
                for (Object position : positions) {
                    written = ContactWriter.writeContact(activity, out, (ContactEntry) adapter.getItem((Integer) position), written);
                }
                out.close();
            }
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            for (Object position : positions) {
                String id = String.valueOf(((ContactEntry) adapter.getItem((Integer) position)).getContactId());
                // Selecting by contact_id removes every raw contact joined into that contact, not
                // just one account's copy.
                operations.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                        .withSelection("contact_id = ?", new String[]{id}).build());
            }
            // All deletes go to the contacts authority in a single call; a failure throws and
            // lands in the catch below.
            activity.getContentResolver().applyBatch("com.android.contacts", operations);
            return null;
        } catch (Exception e) {
            // The return value is also the outcome: null means success, and any text is shown as
            // the error.
            return activity.getString(R.string.delete_failed) + " " + e.getMessage();
        }
    }

    @Override
    protected void onPostExecute(String error) {
        progressDialog.dismiss();
        if (error != null) {
            activity.showAlert(activity.getString(R.string.error_title), error);
            return;
        }
        String message = activity.getString(R.string.deleted) + " " + positions.size() + " " + activity.getString(R.string.contacts);
        if (backupFile != null) {
            message += " " + activity.getString(R.string.backup_saved_to) + " " + backupFile;
        }
        activity.showAlert(activity.getString(R.string.done_title), message);
        activity.loadContacts();
    }
}
