/*
 * Runs the shared ContactScanTask.scan off the UI thread against MainActivity.accountMap, then
 * hands the grouped and sorted list to the activity's setContacts on the UI thread.
 */
package a;

import android.os.AsyncTask;

import app.ads.core.ContactScanTask;

import com.cynorex.duplicatecontact.contactmerger.they.MainActivity;

import java.util.ArrayList;

/**
 * Scans the contacts for the older duplicates screen, as the home screen's scan does.
 */
public class LoadContactsTask extends AsyncTask<Void, Void, ArrayList> {
    public MainActivity activity;

    public LoadContactsTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected ArrayList doInBackground(Void... params) {
        return ContactScanTask.scan(activity, MainActivity.accountMap);
    }

    @Override
    protected void onPostExecute(ArrayList contacts) {
        activity.setContacts(contacts);
    }
}
