/*
 * Deletes the contacts selected in the fragment's adapter on a background thread. onPreExecute
 * resets the counters and the fragment's static statusText and shows a progress dialog.
 * deleteContacts may first back up each contact to a vcf file, then deletes raw contacts in
 * batches of ten through applyBatch, publishing [progress, max] pairs along the way. finishDelete
 * shows either the error held in statusText or a summary with the count and backup name. The
 * cancelled flag, deletedCount and fileName carry results from the background step to the result
 * step.
 */
package app.ads.core;

import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.cynorex.duplicatecontact.contactmerger.R;
import com.cynorex.duplicatecontactsremover.fragments.DuplicateContactsHomeFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class DuplicateContactsTask extends AsyncTask
{
    public ArrayList selectedPositions = null;
    public DuplicateContactsHomeFragment fragment = null;
    public boolean cancelled = false;
    public int deletedCount = 0;
    public ProgressDialog progressDialog = null;
    public String fileName;

    public DuplicateContactsTask(DuplicateContactsHomeFragment fragment)
    {
        this.fragment = fragment;
        // The positions are adapter indexes. They are later used to fetch each ContactEntry for
        // backup and for its contact id.
        this.selectedPositions = fragment.getContactAdapter().getSelectedPositions();
    }

    public Void deleteContacts(Void... params)
    {
        // With an empty selection nothing is saved or deleted, and finishDelete reports 0 deleted
        // contacts.
        if (selectedPositions.size() == 0)
        {
            return null;
        } else
        {
            // Contacts are deleted in batches of 10.
            int batchCount = selectedPositions.size() / 10 + 1;
            boolean saveOK = true;
            FileOutputStream fos = null;
            if (AppUtils.isBackupEnabled(fragment.getActivity()))
            {
                boolean writerState = false;
                // With backup on, saveOK becomes true only after a contact is written. Any save
                // failure sets cancelled, which skips the whole deletion step, so contacts are not
                // removed without their backup.
                saveOK = false;
                try
                {
                    File vcfFile = DuplicateContactsHomeFragment.createVcfFile(fragment.getContext(), true);
                    fileName = vcfFile.getName();
                    fos = new FileOutputStream(vcfFile);
                    for (int j = 0; j < selectedPositions.size(); j++)
                    {
                        // The state returned for each contact is passed into the next call,
                        // carrying writer state across contacts in the same file.
                        writerState = ContactWriter.writeContact(fragment.getActivity(), fos, (ContactEntry)fragment.getContactAdapter().getItem((Integer)selectedPositions.get(j)), writerState);
                        // The backup phase reports j/2, so it fills about the first half of the
                        // bar. For example, 10 contacts reach 4 of 10.
                        publishProgress(new Integer[] {
                                j / 2, selectedPositions.size() });
                        saveOK = true;
                    }

                    fos.close();
                }
                catch (Exception e)
                {
                    cancelled = true;
                    e.printStackTrace();
                    if (fos != null)
                    {
                        try { fos.close(); } catch (Exception closeError) { }
                    }
                    // The error text goes into the static statusText, which finishDelete shows in
                    // the error dialog.
                    DuplicateContactsHomeFragment.statusText = (new StringBuilder("Error saving ")).append(fileName).append(" ").append(e.getMessage()).append(" ").append(Arrays.toString(e.getStackTrace())).toString();
                    saveOK = false;
                }
                if (!saveOK && !cancelled)
                {
                    cancelled = true;
                    DuplicateContactsHomeFragment.statusText = "Error saving contact to delete";
                }
            }
            if (!cancelled)
            {
                String whereParams[] = new String[1];
                // batchCount is size/10+1. For example, 25 selections give batches 0-9, 10-19 and
                // 20-24. Exactly 20 also give three batches, and the inner bound leaves the third
                // one empty.
                for (int i = 0; i < batchCount; i++)
                {
                    try
                    {
                        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                        for (int j = i * 10; j < (i + 1) * 10 && j < selectedPositions.size(); j++)
                        {
                            whereParams[0] = String.valueOf(((ContactEntry)fragment.getContactAdapter().getItem((Integer)selectedPositions.get(j))).getContactId());
                            // The delete matches raw contacts by contact_id, so every raw contact
                            // joined into that contact is removed.
                            operations.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI).withSelection("contact_id = ?", whereParams).build());
                            // The count grows when an operation is queued, before the batch is
                            // applied, so it also counts contacts in a batch that then fails.
                            deletedCount++;
                        }

                        fragment.getActivity().getContentResolver().applyBatch("com.android.contacts", operations);
                    }
                    catch (Exception e)
                    {
                        // Only the first failure's text is kept. The loop goes on, so later
                        // batches are still tried.
                        if (!cancelled)
                        {
                            cancelled = true;
                            DuplicateContactsHomeFragment.statusText = (new StringBuilder()).append(fragment.getString(R.string.delete_failed)).append(" ").append(e.getMessage()).append(" ").append(Arrays.toString(e.getStackTrace())).toString();
                        }
                    }
                    // The delete phase reports size/2 + deletedCount/2. For example, with 10
                    // selected, the first batch gives 5 + 5 = 10, a full bar.
                    publishProgress(new Integer[] {
                            selectedPositions.size() / 2 + deletedCount / 2, selectedPositions.size() });
                }
            }
            return null;
        }
    }

    public void finishDelete(Void result)
    {
        try
        {
            // Any failure while dismissing is ignored, so the result dialog is still shown.
            progressDialog.dismiss();
        }
        catch (Exception e) { }
        // On failure the list is not reloaded and selection mode stays on.
        if (cancelled)
        {
            fragment.showInfoDialog(fragment.getString(R.string.error_title), DuplicateContactsHomeFragment.statusText);
            return;
        }
        fragment.getContactAdapter().reload();
        fragment.exitSelectionMode();
        String dialogMessage = (new StringBuilder()).append(fragment.getString(R.string.deleted)).append(" ").append(deletedCount).append(" ").append(fragment.getString(R.string.contacts)).toString();
        // The backup name is added only when the backup step recorded a file name.
        if (fileName != null && !"".equals(fileName))
        {
            dialogMessage = (new StringBuilder()).append(dialogMessage).append(" ").append(fragment.getString(R.string.backup_saved_to)).append(" ").append(fileName).toString();
        }
        fragment.showInfoDialog(fragment.getString(R.string.done_title), dialogMessage);
        // The counter is incremented only after a successful run.
        AppUtils.incrementCounter(fragment.getActivity(), 1, false);
    }

    public void updateProgress(Integer values[])
    {
        // Any array that is not a [progress, max] pair is ignored.
        if (values.length == 2)
        {
            progressDialog.setProgress(values[0]);
            progressDialog.setMax(values[1]);
        }
    }

    @Override
    public Object doInBackground(Object params[])
    {
        return deleteContacts((Void[])params);
    }

    @Override
    public void onPostExecute(Object result)
    {
        finishDelete((Void) result);
    }

    @Override
    public void onPreExecute()
    {
        cancelled = false;
        // statusText is static, so it is cleared here to keep an earlier run's error out of this
        // run's dialog.
        DuplicateContactsHomeFragment.statusText = "";
        deletedCount = 0;
        progressDialog = fragment.showProgressDialog((new StringBuilder()).append(fragment.getString(R.string.deleting)).append("...").toString(),
            (new StringBuilder()).append(selectedPositions.size()).append(" ").append(fragment.getString(R.string.contacts)).toString());
    }

    @Override
    public void onProgressUpdate(Object values[])
    {
        updateProgress((Integer[])values);
    }
}
