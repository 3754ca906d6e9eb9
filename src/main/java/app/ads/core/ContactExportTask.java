/*
 * Exports the device's phone-number rows to a file as a background task, showing progress in the
 * given views and in a notification. onPreExecute runs on the UI thread: it resets the error
 * state, posts the notification and opens the output stream. exportContacts then writes each
 * contact entry into that stream from the background thread. Each published progress row goes
 * through updateProgress, and the returned path, or null, reaches showResult. The hasError,
 * totalContacts, fileName and outputStream fields carry state between these phases, and an
 * AsyncTask instance runs only once.
 */
package app.ads.core;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.google.android.material.button.MaterialButton;
import com.cynorex.duplicatecontact.contactmerger.R;
import com.cynorex.duplicatecontactsremover.activities.MainActivity;
import com.cynorex.duplicatecontactsremover.fragments.DuplicateContactsHomeFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Raw AsyncTask: progress items are String arrays and the result is the file's path, or null when
 * the export failed. onPreExecute opens the output file on the UI thread before doInBackground
 * runs.
 */
public class ContactExportTask extends AsyncTask {
    /**
     * Set by any failing row or step in exportContacts and read by showResult to pick the failure
     * texts; onPreExecute clears it at the start of each run.
     */
    public boolean hasError = false;

    public TextView statusText, countText;
    public Context context;
    public NotificationManager notificationManager;
    public NotificationCompat.Builder notificationBuilder;
    public String fileName;
    public ProgressBar progressBar;
    /**
     * Opened in onPreExecute and closed by exportContacts on both its normal and its failure path.
     */
    public FileOutputStream outputStream = null;
    public Dialog progressDialog;
    /**
     * Row count of the query, set before the loop and reused by showResult as both sides of the
     * final count.
     */
    public int totalContacts = 0;
    public MaterialButton actionButton;

    public ContactExportTask(Context context, TextView statusText, ProgressBar progressBar, TextView countText, MaterialButton actionButton) {
        this.context = context;
        this.statusText = statusText;
        this.progressBar = progressBar;
        this.countText = countText;
        this.actionButton = actionButton;
        // The dialog is built up front so that showResult has it to dismiss when the export ends.
        this.progressDialog = DialogUtil.create(context, null, false);
    }

    /**
     * Runs on the background thread: it walks every phone row, builds a ContactEntry per row,
     * writes it and publishes progress. It returns fileName only when no error was recorded. A
     * failure on one row is logged and the loop moves on, while a failure outside the loop stops
     * the export and stores an error message.
     */
    public String exportContacts(Void... params) {

        Cursor cursor = null;
        try {

            cursor = queryPhoneContacts(context);
            totalContacts = cursor.getCount();

            boolean isHeaderWritten = false;
            boolean exported = false;
            int currentIndex = 0;

            if (cursor.moveToFirst()) {
                // Column positions are looked up once; the order of
                // MainActivity.CONTACT_PROJECTION decides which column each index reads, so
                // reordering that array changes what these variables hold.
                int idColumn = cursor.getColumnIndexOrThrow(MainActivity.CONTACT_PROJECTION[0]);

                int nameColumn = cursor.getColumnIndexOrThrow(MainActivity.CONTACT_PROJECTION[1]);
                int typeColumn = cursor.getColumnIndexOrThrow(MainActivity.CONTACT_PROJECTION[2]);

                int labelColumn  = cursor.getColumnIndexOrThrow(MainActivity.CONTACT_PROJECTION[3]);
                int numberColumn = cursor.getColumnIndexOrThrow(MainActivity.CONTACT_PROJECTION[4]);

                int lookupColumn = cursor.getColumnIndexOrThrow(MainActivity.CONTACT_PROJECTION[5]);
                int accountNameColumn = cursor.getColumnIndexOrThrow(MainActivity.CONTACT_PROJECTION[6]);

                int accountTypeColumn = cursor.getColumnIndexOrThrow(MainActivity.CONTACT_PROJECTION[7]);

                do {
                    long id = cursor.getLong(idColumn);
                    // Null text columns become empty strings, so later string work such as the
                    // number clean-up never sees null.
                    String name = AppUtils.valueOrDefault(cursor.getString(nameColumn), "");

                    int type = cursor.getInt(typeColumn);

                    String label = AppUtils.valueOrDefault(cursor.getString(labelColumn), "");

                    String number = AppUtils.valueOrDefault(cursor.getString(numberColumn), "");
                    String lookupKey  = AppUtils.valueOrDefault(cursor.getString(lookupColumn), "");

                    String accountName  = AppUtils.valueOrDefault(cursor.getString(accountNameColumn), "");
                    String accountType  = AppUtils.valueOrDefault(cursor.getString(accountTypeColumn), "");



                    // replaceAll takes regular expressions, hence the escaped parentheses; only
                    // dashes, spaces and parentheses are removed, so "(555) 123-4567" becomes
                    // "5551234567".
                    number = number.replaceAll("-", "").replaceAll(" ", "").replaceAll("\\(", "").replaceAll("\\)", "");



                    try {



                        // The source lookup keyed by accountName and accountType may find nothing,
                        // and that null is passed on as it is.
                        ContactEntry contactEntry = new ContactEntry(
                                id,
                                name,
                                type,
                                label,
                                number,
                                lookupKey,
                                (ContactSource) DuplicateContactsHomeFragment.contactSources.get(ContactSource.createKey(accountName, accountType) )
                        );



                        String message = context.getString(R.string.exporting_contact_format,name,accountName);
                        // The writer's return value is passed back in on the next row, so the flag
                        // carries over from one call to the next.
                        isHeaderWritten = ContactWriter.writeContact(context, outputStream,contactEntry,isHeaderWritten);

                        // publishProgress hands the values to onProgressUpdate on the UI thread;
                        // the index is sent before it is incremented, so with three rows the
                        // counts shown are 0/3, 1/3 and 2/3, and showResult later shows 3/3.
                        publishProgress(new String[]{
                                String.valueOf(currentIndex),
                                String.valueOf(totalContacts),
                                message
                        });
                        currentIndex++;
                        exported = true;
                    }catch (Exception e){
                        e.printStackTrace();
                        // A failed row marks the whole export as failed, but the loop keeps going
                        // and later rows are still written.
                        hasError = true;
                        exported = false;
                    }
                } while (cursor.moveToNext());
            }

            //No contacts exported
            if(!exported && !hasError){
                // When no row was written and nothing failed, for example when the query returned
                // no rows, the run still counts as failed and leaves a message in the fragment's
                // shared status text.
                hasError = true;
                DuplicateContactsHomeFragment.statusText = "Error saving contact to delete";
            }

            // Both resources are closed here on the normal path; the catch below closes them when
            // an exception skips these lines.
            outputStream.close();
            cursor.close();

        } catch (Exception e){
            e.printStackTrace();
            hasError = true;
            // The error text, including the full stack trace, is stored in
            // MainActivity.exportError.
            MainActivity.exportError = context.getString(R.string.export_error)+" "+e+" "+ Arrays.toString(e.getStackTrace());
            // What the failed step left open is closed here.
            if (cursor != null) {
                cursor.close();
            }
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
        }

        // fileName is the path chosen in onPreExecute; the caller gets null instead whenever
        // hasError was set by any row or step.
        return hasError ? null : fileName;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        // State from an earlier run is cleared before the background work starts, because
        // exportContacts only ever sets these to failure values.
        hasError = false;
        DuplicateContactsHomeFragment.statusText = "";
        actionButton.setText(context.getString(R.string.export_running_button));
        // The notification must exist before any progress arrives, because updateProgress and
        // showResult both use notificationBuilder and notificationManager directly.
        createNotification(context);
        File file = DuplicateContactsHomeFragment.createVcfFile(context, false);
        fileName = file.getAbsolutePath();
        try {
            // If opening fails, only the stack trace is printed and outputStream stays null.
            outputStream =  new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }


    @Override
    public Object doInBackground(Object[] params) {
        // Bridges the raw AsyncTask signature to the typed export method.
        return exportContacts((Void[]) params);
    }


    @Override
    public void onProgressUpdate(Object[] values) {
        updateProgress((String[]) values);
    }


    @Override
    public void onPostExecute(Object result) {
        showResult((String) result);
    }

    public final void createNotification(Context context) {

        Intent notificationIntent = new Intent(context, MainActivity.class);

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Channels exist only from Android 8.0 (API 26); this id must match the one given to
            // the builder below, or the notification has no channel on those versions.
            String channelId = "Export Contacts";
            String channelDescription = context.getString(R.string.export_channel_description);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(channelId, context.getString(R.string.export_channel_name), importance);
            channel.setDescription(channelDescription);
            notificationManager.createNotificationChannel(channel);
        }

        // setOngoing(true) keeps the notification from being swiped away while the export runs;
        // showResult turns that off.
        notificationBuilder = new NotificationCompat.Builder(context, "Export Contacts")
                .setContentTitle(context.getString(R.string.export_notification_title))
                .setSmallIcon(R.drawable.ic_notification)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true)
                .setOngoing(true)
                .setContentIntent(AppUtils.createPendingIntent(context, 0, notificationIntent));


        // The same notification id is used in updateProgress and showResult, so each later notify
        // replaces this notification instead of adding another.
        notificationManager.notify(987654, notificationBuilder.build());
    }

    public final Cursor queryPhoneContacts(Context context) {
        ContentResolver cr = context.getContentResolver();
        // Each Data row holds one data item, so filtering on the phone MIME type gives one row per
        // phone number: a contact with two numbers yields two rows. Rows are sorted by the
        // projection's third column.
        return cr.query(ContactsContract.Data.CONTENT_URI, MainActivity.CONTACT_PROJECTION,
                ContactsContract.Data.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'", null, MainActivity.CONTACT_PROJECTION[2]);
    }


    public void updateProgress(String... sv) {

        // Only the three-value form published by exportContacts (index, total, message) is
        // handled; any other length is ignored.
        if (sv.length == 3) {
            String percentAndMessage = sv[0] + "/" + sv[1] + " " + sv[2];

            // The strings are parsed back to ints; the maximum is set before the progress so the
            // new progress is not clamped to an older maximum.
            progressBar.setMax(Integer.valueOf(sv[1]));
            progressBar.setProgress(Integer.valueOf(sv[0]));
            countText.setText(sv[0] + "/" + sv[1]);
            statusText.setText(sv[2]);


            // The notification bar gets the same index and total; passing false for indeterminate
            // draws a real bar.
            notificationBuilder.setProgress(Integer.valueOf(sv[1]), Integer.valueOf(sv[0]), false);
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(percentAndMessage));
            notificationBuilder.setContentText(percentAndMessage);
            notificationManager.notify(987654, notificationBuilder.build());
        }
    }

    public void showResult(String fileName) {
        // Exceptions from any step here are printed rather than thrown, and the steps after the
        // failing one are skipped.
        try {
            // A failed export says so, and its button starts a new one instead of sending the file.
            String resultText = context.getString(hasError ? R.string.status_error_generic : R.string.export_complete);
            String percentAndMessage = totalContacts + "/" + totalContacts + " " + resultText;

            statusText.setText(resultText);
            actionButton.setText(context.getString(hasError ? R.string.export_button : R.string.send_button));
            countText.setText(totalContacts + "/" + totalContacts);

            // The notification bar is set to 100 of 100 whatever the contact count is, and the
            // finished notification can be dismissed.
            notificationBuilder.setProgress(100, 100, false);
            notificationBuilder.setOngoing(false);
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(percentAndMessage));
            notificationBuilder.setContentText(percentAndMessage);
            notificationManager.notify(987654, notificationBuilder.build());

            DialogUtil.dismiss(progressDialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
