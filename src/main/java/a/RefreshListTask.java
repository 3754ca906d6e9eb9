/*
 * Rebuilds the adapter's shown rows under its current filter. The background step does nothing, so
 * the task only puts refresh into a later pass on the UI thread.
 */
package a;

import android.os.AsyncTask;

import com.cynorex.duplicatecontact.contactmerger.they.MainActivity;

/**
 * Shows the older duplicates screen's rows again after their selection changed.
 */
public class RefreshListTask extends AsyncTask<Void, Void, Void> {
    public MainActivity activity;

    public RefreshListTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.getContactAdapter().refresh();
    }
}
