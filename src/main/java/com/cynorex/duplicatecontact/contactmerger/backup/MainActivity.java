/*
 * Exports the device's contacts from the accounts the user picks, plus SIM entries, as CSV or
 * plain text packed into one or more zip files in the cache directory, then emails those files one
 * by one. onCreate wires the buttons and loads the account list on a background thread. The export
 * button hands the chosen accounts to startExport, which runs exportContacts on a worker thread.
 * exportContacts reads SIM rows and raw contact rows, builds a ContactRecord for each, formats it
 * and writes it into zip files capped at about 10 MB, each with CRC32 checksum entries.
 * finishExport then sends the first file, and each return from the email app through
 * onActivityResult sends the next one until the cacheFiles queue is empty.
 */
package com.cynorex.duplicatecontact.contactmerger.backup;

import a.AdChecker;
import app.ads.core.ContactRecord;
import app.ads.core.AccountEntry;
import app.ads.core.AppUtils;
import app.ads.core.CsvFormatter;
import app.ads.core.ContactFormatter;
import app.ads.core.TxtFormatter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.cynorex.duplicatecontact.contactmerger.R;
import com.cynorex.duplicatecontact.contactmerger.helper.MyApp;
import com.cynorex.duplicatecontact.contactmerger.they.RecoverActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code for the email chooser that sendEmail starts.
     */
    private static final int EMAIL_ACTIVITY_RESULT_CODE = 641;

    /**
     * MB is 1,048,576 bytes, so MAX_ZIP_FILE_SIZE is 10,485,760. The limit is checked against the
     * formatted bytes plus the photo available() counts added to a file, not against the
     * compressed size of the zip on disk.
     */
    private static final long MB = 1024 * 1024;
    private static final long MAX_ZIP_FILE_SIZE = 10 * MB;
    Button selectAccountsButton;
    ProgressBar progressBar;
    TextView statusView;
    Button cancelButton;
    Button exportButton;
    EditText addressEdit;
    RadioButton csvRadioButton;
    RadioButton textRadioButton;
    CheckBox includePhotosBox;
    /**
     * Queue of zip files written by the current export. finishExport takes files from the front to
     * send them, and sendEmail uses fileCount minus the remaining size to number each message.
     */
    LinkedList<File> cacheFiles = null;
    /**
     * accounts and selectedAccounts are parallel arrays, so index i in one matches index i in the
     * other. Both stay null until loadAccounts has run.
     */
    AccountEntry[] accounts = null;
    /**
     * Set to true by the cancel button on the UI thread and read by the export thread before each
     * record, so cancelling takes effect at the next record rather than at once.
     */
    boolean cancelled = false;
    int errorColor = Color.RED;
    int defaultTextColor = Color.BLACK;
    /**
     * Number used for the next photo entry name. exportContacts resets it to 1 for each export and
     * advances it only when a photo stream was found, so photo names stay consecutive among
     * contacts that have photos.
     */
    int photoCounter = 1;
    boolean[] selectedAccounts = null;
    /**
     * Set at the start of each export. fileNameStem names the zip files and their text entries;
     * dateLabel goes into the email subject.
     */
    String fileNameStem = null;
    String dateLabel = null;
    /**
     * accountCount, contactTotal and fileCount are filled in by exportContacts and read later by
     * sendEmail and finishExport for the subject and status text.
     */
    int accountCount = 0;
    long contactTotal = 0L;
    int fileCount = 0;
    private Toolbar toolbar = null;
    private AdView adView;
    private Button importButton;
    /**
     * Created in onCreate before initAds, because initAds and showInterstitialAd both call
     * isAdEnabled on it.
     */
    AdChecker adsHelper = null;

    /**
     * SIM contacts are created with ContactRecord(true) and account contacts with ContactRecord(false).
     * displayName is the name passed in, and the loaders below fill the remaining fields from the
     * contacts provider.
     */
    private ContactRecord buildContact(long id, String name) {
        // Every loader below runs its own provider query keyed by the aggregated contact id and
        // fills its own fields of the record, so a record gathers data from all raw contacts
        // joined into that contact.
        ContactRecord contact = new ContactRecord(false);

        contact.displayName = name;
        loadNameFields(contact, id, name);
        loadPhoneNumbers(contact, id, name);
        loadEmails(contact, id, name);
        loadAddresses(contact, id, name);
        loadOrganizations(contact, id, name);
        loadWebsites(contact, id, name);
        loadEvents(contact, id, name);
        loadNotes(contact, id, name);

        return contact;
    }

    /**
     * Returns every column of the given URI for one contact id, unsorted. It is used for the
     * phone, email and postal URIs, which have dedicated content URIs.
     */
    private Cursor queryByContactId(Uri uri, long contactId) {
        String[] params = {Long.toString(contactId)};

        return this.getContentResolver().query(
                uri,
                null,
                "contact_id=?",
                params,
                null
        );
    }

    /**
     * Used for kinds without their own content URI: organizations, notes, websites and events are
     * read from the generic Data table filtered by contact id and MIME type.
     */
    private Cursor queryDataByMimeType(long contactId, String mimeType) {
        String[] params = {Long.toString(contactId), mimeType};

        return this.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                null,
                "contact_id=? AND mimetype=?",
                params,
                null
        );
    }

    /**
     * Builds one OR clause per selected account. SIM is skipped because SIM entries come from a
     * separate provider in exportContacts. Example: a typed account followed by an account with a
     * null type gives " OR (account_name=? AND account_type=?) OR (account_name IS NULL AND
     * account_type IS NULL)", with params holding just the typed account's name and type in
     * placeholder order.
     */
    private Cursor queryRawContacts(List<AccountEntry> accounts) {
        Cursor cur = null;

        StringBuilder where = new StringBuilder();
        ArrayList<String> params = new ArrayList<>();
        for (AccountEntry account : accounts) {

            if (account == AccountEntry.SIM) {
                continue;
            }

            // A null type matches rows whose name and type are both NULL. The name stored in the
            // entry is not used, so the default label that loadAccounts puts in its place has no
            // effect on this query.
            if (account.type == null) {
                where.append(" OR (")
                        .append(ContactsContract.RawContacts.ACCOUNT_NAME)
                        .append(" IS NULL AND ")
                        .append(ContactsContract.RawContacts.ACCOUNT_TYPE)
                        .append(" IS NULL)");
            } else {
                where.append(" OR (")
                        .append(ContactsContract.RawContacts.ACCOUNT_NAME)
                        .append("=? AND ")
                        .append(ContactsContract.RawContacts.ACCOUNT_TYPE)
                        .append("=?)");

                params.add(account.name);
                params.add(account.type);
            }
        }

        // Every clause starts with " OR ", which is 4 characters, so this holds only when at least
        // one non-SIM account was selected. Deleting those first 4 characters leaves a valid WHERE
        // expression. With only SIM selected, no query runs and null is returned.
        if (where.length() > 4) {
            where.delete(0, 4);

            // Rows come back grouped by account type and then account name, and on API 11 and
            // later also by display name inside each account, which sets the order of records in
            // the export.
            String sort = ContactsContract.RawContacts.ACCOUNT_TYPE + "," + ContactsContract.RawContacts.ACCOUNT_NAME;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                sort += ("," + ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY);
            }

            cur = this.getContentResolver().query(
                    ContactsContract.RawContacts.CONTENT_URI,
                    new String[]{
                            ContactsContract.RawContacts.CONTACT_ID,
                            ContactsContract.RawContacts.ACCOUNT_NAME,
                            ContactsContract.RawContacts.ACCOUNT_TYPE
                    },
                    where.toString(),
                    params.toArray(new String[params.size()]),
                    sort
            );

            // The returned cursor is already on its first row. An empty result is returned as
            // null, so the caller treats "no rows" the same as a failed query.
            if ((cur != null) && !cur.moveToFirst()) {
                cur = null;
            }
        }

        return cur;
    }

    @SuppressLint({"InlinedApi"})
    private InputStream openPhotoStream(ContactRecord contact, long contactId, String name, String photoName) {
        InputStream photoDataStream = null;
        // The full-size display photo is tried first. If it is missing, the thumbnail under
        // "photo" is tried next. Any other exception is logged and leaves the stream null.
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        try {
            photoDataStream = this.getContentResolver().openInputStream(Uri.withAppendedPath(uri, "display_photo"));
        } catch (FileNotFoundException e) {
            try {
                photoDataStream = this.getContentResolver().openInputStream(Uri.withAppendedPath(uri, "photo"));
            } catch (FileNotFoundException e1) {
                logMessage("No photo for " + name);
            }
        } catch (Exception e) {
            logError("Unknow error retrieving photo for " + name, e);
        }

        // photoName is set only when a stream was opened, so the formatter sees a photo name only
        // for records whose photo is actually written. The caller owns the stream; writePhotoEntry
        // closes it.
        if (photoDataStream != null) {
            contact.photoName = photoName;
        }

        return photoDataStream;
    }

    /**
     * Reads the aggregated contact's display name by its _id. It returns an empty string when the
     * query yields no cursor or no row, and the export goes on with that empty name.
     */
    private String getDisplayName(long contactId) {
        Cursor contactCursor = this.getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME},
                "_id=?",
                new String[]{Long.toString(contactId)},
                null
        );

        String contactName = "";

        if (contactCursor == null) {
            logMessage("Cursor is null for id " + contactId);
        } else if (contactCursor.moveToFirst()) {
            contactName = contactCursor.getString(contactCursor.getColumnIndex("display_name"));
            contactCursor.close();
        } else {
            logMessage("No contact found with id " + contactId);
            contactCursor.close();
        }

        return contactName;
    }

    /**
     * Can be called from the export thread because setStatusText posts the change to the UI
     * thread.
     */
    private void showStatusResource(int resId, boolean error) {
        setStatusText(getString(resId), error);
    }

    /**
     * If the contact has several name rows, the loop overwrites the fields each time, so the last
     * row returned wins. data4, data2, data3, data5 and data6 are the structured name columns
     * mapped to the fields shown.
     */
    private void loadNameFields(ContactRecord contact, long contactId, String name) {
        String[] params = {Long.toString(contactId), "vnd.android.cursor.item/name"};

        Cursor nameCursor = this.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                null,
                "contact_id=? AND mimetype=?",
                params,
                null
        );

        while (nameCursor.moveToNext()) {
            contact.prefix = nameCursor.getString(nameCursor.getColumnIndex("data4"));
            contact.givenName = nameCursor.getString(nameCursor.getColumnIndex("data2"));
            contact.familyName = nameCursor.getString(nameCursor.getColumnIndex("data3"));
            contact.middleName = nameCursor.getString(nameCursor.getColumnIndex("data5"));
            contact.suffix = nameCursor.getString(nameCursor.getColumnIndex("data6"));
        }

        nameCursor.close();
    }

    private void sendEmail(Uri attachment) {
        try {
            // finishExport has already removed the file being sent, so this gives its 1-based
            // position. Example: with 3 files, the first send leaves 2 in the queue, so numSent is
            // 3 − 2 = 1; the last send leaves 0, so numSent is 3.
            int numSent = this.fileCount - this.cacheFiles.size();

            String subject = null;

            // With two or more files the subject gives the part number and the total; a single
            // file gets the plain subject with just the date.
            if (this.fileCount >= 2) {
                subject = getString(R.string.email_subject_partial, dateLabel, numSent, this.fileCount);
            } else {
                subject = getString(R.string.email_subject_complete, dateLabel);
            }

            Intent intent = ShareCompat.IntentBuilder.from(this)
                    .setType("message/rfc822")
                    .addEmailTo(this.addressEdit.getText().toString())
                    .setSubject(subject)
                    .setChooserTitle(getString(R.string.email_chooser_title, new Object[]{numSent, this.fileCount}))
                    .setStream(attachment)
                    .createChooserIntent()
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            for (ResolveInfo resInfo : this.getPackageManager().queryIntentActivities(intent, 0)) {
                String packageName = resInfo.activityInfo.packageName;
                // Every app that can handle the chooser may read the attachment through the
                // FileProvider URI.
                this.grantUriPermission(packageName, attachment, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // onActivityResult matches EMAIL_ACTIVITY_RESULT_CODE to send the next file.
            this.startActivityForResult(intent, EMAIL_ACTIVITY_RESULT_CODE);
        } catch (ActivityNotFoundException e) {
            // The chooser could not be started, so onActivityResult is never called and any files
            // still queued are not sent.
            this.statusView.setText(R.string.status_error_no_email_app);
            this.statusView.setTextColor(this.errorColor);
        }
    }

    private void shareFile(File file) {
        // The cache file is exposed through a FileProvider content URI under the authority
        // "<package>.provider", so the email app can read it without direct file access.
        String authority = getApplicationContext().getPackageName() + ".provider";

        Uri uri = FileProvider.getUriForFile(this, authority, file);

        sendEmail(uri);
    }

    private static void logMessage(String message) {
    }

    private static void logError(String message, Throwable e) {
    }

    /**
     * Called from the export thread and posted to the UI thread. Percent is soFar × 100 / total in
     * long arithmetic before the int cast; for example 37 of 250 gives 3700 / 250 = 14. total is
     * never 0 here because exportContacts stops before reporting progress when contactTotal is 0.
     */
    private void updateExportProgress(final String acct, final String title, final long soFar, final long total) {
        runOnUiThread(new Runnable() {
            public void run() {
                MainActivity.this.statusView.setText(MainActivity.this.getString(
                        R.string.status_exporting,
                        title,
                        acct,
                        soFar,
                        total
                ));
                MainActivity.this.statusView.setTextColor(ContextCompat.getColor(MainActivity.this.getApplicationContext(), R.color.white));
                MainActivity.this.progressBar.setProgress((int) (soFar * 100L / total));
            }
        });
    }

    private void setStatusText(final String text, final boolean error) {
        runOnUiThread(new Runnable() {
            public void run() {
                // Errors use errorColor and all other messages use the white colour resource.
                MainActivity.this.statusView.setTextColor(error ? MainActivity.this.errorColor : ContextCompat.getColor(MainActivity.this.getApplicationContext(), R.color.white));

                MainActivity.this.statusView.setText(text);
            }
        });
    }

    private void startExport(final ArrayList<AccountEntry> list, final int format, final boolean includePhotos) {
        // Inputs are locked on the UI thread before the worker starts, so the selection, format
        // and address cannot change during the export. Only cancel is left enabled.
        this.exportButton.setEnabled(false);
        this.csvRadioButton.setEnabled(false);
        this.textRadioButton.setEnabled(false);
        this.includePhotosBox.setEnabled(false);
        this.cancelButton.setEnabled(true);
        this.progressBar.setProgress(0);
        this.progressBar.setVisibility(View.VISIBLE);
        this.selectAccountsButton.setEnabled(false);
        this.addressEdit.setEnabled(false);

        // Reset before each run so that a cancel from the previous export does not stop this one
        // at once.
        this.cancelled = false;

        new Thread() {
            public void run() {
                try {
                    MainActivity.this.exportContacts(list, format, includePhotos);
                } catch (IOException e) {
                    MainActivity.logError("Error writing to file", e);
                    MainActivity.this.showStatusResource(R.string.status_error_write, true);
                } catch (Exception e) {
                    MainActivity.logError("Error exporting contacts", e);
                    MainActivity.this.showStatusResource(R.string.status_error_generic, true);
                } finally {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            MainActivity.this.progressBar.setVisibility(View.GONE);
                            MainActivity.this.cancelButton.setEnabled(false);
                            MainActivity.this.exportButton.setEnabled(true);
                            MainActivity.this.selectAccountsButton.setEnabled(true);
                            MainActivity.this.addressEdit.setEnabled(true);
                            MainActivity.this.csvRadioButton.setEnabled(true);
                            MainActivity.this.textRadioButton.setEnabled(true);
                            MainActivity.this.includePhotosBox.setEnabled(true);
                        }
                    });
                }
            }
        }
                .start();
    }

    /**
     * Writes the photos queued for the current zip and then clears the map. It is called just
     * before a file is closed, so photos land after the text entry and its checksum, in HashMap
     * iteration order rather than contact order.
     */
    private void flushPhotoEntries(ZipOutputStream output, HashMap<String, InputStream> photoEntries) throws IOException {
        for (String filename : photoEntries.keySet()) {
            writePhotoEntry(output, filename, photoEntries.get(filename));
        }

        photoEntries.clear();
    }

    /**
     * Copies the photo into a "<name>.jpg" entry in 1 KB chunks until read returns -1, then closes
     * the source stream. The caller must not reuse the stream afterwards.
     */
    private void writePhotoEntry(ZipOutputStream output, String filename, InputStream photoStream) throws IOException {
        ZipEntry entry = new ZipEntry(filename + ".jpg");
        output.putNextEntry(entry);

        byte[] buff = new byte[1024];
        int bytesRead;
        while ((bytesRead = photoStream.read(buff)) != -1) {
            output.write(buff, 0, bytesRead);
        }

        output.closeEntry();
        photoStream.close();
    }

    private void writeChecksumEntry(ZipOutputStream output, CRC32 checksum, boolean all) throws IOException {
        // Ends the text entry that is still open, so the checksum is written as a separate entry.
        output.closeEntry();

        ZipEntry chkFile = new ZipEntry(all ? "checksum_crc32_all.txt" : "checksum_crc32.txt");
        output.putNextEntry(chkFile);
        // The CRC value is written as lowercase hex with no zero padding, for example 0x0A1B
        // becomes "a1b".
        output.write(Long.toHexString(checksum.getValue()).getBytes());
        output.closeEntry();
    }

    /**
     * The first file uses the "first" file name string and later ones use the "additional" string,
     * numbered cacheFiles.size() + 1, so the second file gets 2. The stream comes back with a text
     * entry "<name>.<extension>" already open, and callers write formatted records straight into
     * it.
     */
    private ZipOutputStream openNewZipFile(String extension) throws IOException {

        String seg = "";
        if (this.cacheFiles.size() == 0) {
            seg = getString(R.string.attachment_filename_first, fileNameStem);
        } else {
            seg = getString(R.string.attachment_filename_additional, fileNameStem, this.cacheFiles.size() + 1);
        }

        File cacheFile = new File(getCacheDir(), seg + ".zip");

        // Exports started within the same minute get the same stem, so a leftover file with that
        // name is deleted before it is written again.
        if (cacheFile.exists()) {
            cacheFile.delete();
        }

        logMessage("Created new cache file: " + cacheFile.getName());
        // The file is queued as soon as it is created, even before any record is written;
        // exportContacts drops an empty last file at the end.
        this.cacheFiles.add(cacheFile);

        ZipOutputStream output = new ZipOutputStream(new FileOutputStream(cacheFile));

        ZipEntry entry = new ZipEntry(seg + "." + extension);
        output.putNextEntry(entry);

        return output;
    }

    /**
     * The first number of each known type fills that type's fixed slot. HOME also has a second
     * slot. Any number whose slot is already taken, and any type not listed, goes to the parallel
     * labels and numbers lists. Example: three home numbers give home, then secondHome, then one
     * list entry.
     */
    private void loadPhoneNumbers(ContactRecord contact, long contactId, String name) {
        Cursor phoneCursor = queryByContactId(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contactId);

        if (phoneCursor == null) {
            logMessage("Phone cursor is null for " + name);
        } else if (phoneCursor.moveToFirst()) {
            int numIdx = phoneCursor.getColumnIndex("data1");
            int typeIdx = phoneCursor.getColumnIndex("data2");
            int labelIdx = phoneCursor.getColumnIndex("data3");

            while (!phoneCursor.isAfterLast()) {
                String number = phoneCursor.getString(numIdx);

                int type = phoneCursor.getInt(typeIdx);

                String label = phoneCursor.getString(labelIdx);

                if ((type == Phone.TYPE_ASSISTANT) && (contact.phones.assistant == null)) {
                    contact.phones.assistant = number;
                } else if ((type == Phone.TYPE_CALLBACK) && (contact.phones.callback == null)) {
                    contact.phones.callback = number;
                } else if ((type == Phone.TYPE_CAR) && (contact.phones.car == null)) {
                    contact.phones.car = number;
                } else if ((type == Phone.TYPE_COMPANY_MAIN) && (contact.phones.companyMain == null)) {
                    contact.phones.companyMain = number;
                } else if ((type == Phone.TYPE_FAX_HOME) && (contact.phones.homeFax == null)) {
                    contact.phones.homeFax = number;
                } else if ((type == Phone.TYPE_FAX_WORK) && (contact.phones.workFax == null)) {
                    contact.phones.workFax = number;
                } else if ((type == Phone.TYPE_HOME) && (contact.phones.home == null)) {
                    contact.phones.home = number;
                } else if ((type == Phone.TYPE_HOME) && (contact.phones.secondHome == null)) {
                    contact.phones.secondHome = number;
                } else if ((type == Phone.TYPE_ISDN) && (contact.phones.isdn == null)) {
                    contact.phones.isdn = number;
                } else if ((type == Phone.TYPE_MAIN) && (contact.phones.main == null)) {
                    contact.phones.main = number;
                } else if ((type == Phone.TYPE_MMS) && (contact.phones.mms == null)) {
                    contact.phones.mms = number;
                } else if ((type == Phone.TYPE_MOBILE) && (contact.phones.mobile == null)) {
                    contact.phones.mobile = number;
                } else if ((type == Phone.TYPE_OTHER) && (contact.phones.other == null)) {
                    contact.phones.other = number;
                } else if ((type == Phone.TYPE_OTHER_FAX) && (contact.phones.otherFax == null)) {
                    contact.phones.otherFax = number;
                } else if ((type == Phone.TYPE_PAGER) && (contact.phones.pager == null)) {
                    contact.phones.pager = number;
                } else if ((type == Phone.TYPE_RADIO) && (contact.phones.radio == null)) {
                    contact.phones.radio = number;
                } else if ((type == Phone.TYPE_TELEX) && (contact.phones.telex == null)) {
                    contact.phones.telex = number;
                } else if ((type == Phone.TYPE_TTY_TDD) && (contact.phones.ttyTdd == null)) {
                    contact.phones.ttyTdd = number;
                } else if ((type == Phone.TYPE_WORK) && (contact.phones.work == null)) {
                    contact.phones.work = number;
                } else if ((type == Phone.TYPE_WORK_MOBILE) && (contact.phones.workMobile == null)) {
                    contact.phones.workMobile = number;
                } else if ((type == Phone.TYPE_WORK_PAGER) && (contact.phones.workPager == null)) {
                    contact.phones.workPager = number;
                } else {
                    contact.phones.labels.add(label);
                    contact.phones.numbers.add(number);
                }

                phoneCursor.moveToNext();
            }
            phoneCursor.close();
        } else {
            logMessage("No phone numbers for " + name);
            phoneCursor.close();
        }
    }

    /**
     * Runs on the worker thread started by startExport. fileSize counts the bytes added to the
     * current zip, contactNumInFile is the record's position within that file, and contactIndex
     * counts records across the whole export.
     */
    private void exportContacts(ArrayList<AccountEntry> list, int format, boolean includePhotos) throws IOException {
        this.contactTotal = 0L;
        this.accountCount = list.size();
        int contactNumInFile = 0;
        long fileSize = 0L;

        // Format 1 means CSV; onClick passes 2 for text, and anything other than 1 produces text.
        String extension = format == 1 ? "csv" : "txt";

        // An exporter is built for the chosen format and writes every record below
        ContactFormatter formatter;
        if (format == 1) {
            formatter = new CsvFormatter();
        } else {
            formatter = new TxtFormatter(this);
        }

        Date exportDate = new Date();
        // The stem holds the date and the 12-hour time to the minute in US locale, and the label
        // is the readable form used in the email subject.
        this.fileNameStem = new SimpleDateFormat("yyyy-MM-dd hh-mm", Locale.US).format(exportDate);
        this.dateLabel = new SimpleDateFormat("MMM dd, yyyy hh:mma", Locale.US).format(exportDate);

        this.cacheFiles = new LinkedList<>();

        // Holds the photo streams that belong in the current zip, keyed by entry name, until
        // flushPhotoEntries writes them when that zip is closed.
        HashMap<String, InputStream> photoEntries = new HashMap();
        // The first zip is opened before it is known whether there is anything to export; the
        // early-exit branches below close it.
        ZipOutputStream output = openNewZipFile(extension);

        // fileChecksum covers the formatted bytes of one zip and is replaced with a new CRC32 for
        // each file; totalChecksum covers the formatted bytes of all files. Photo bytes are not
        // included in either.
        CRC32 totalChecksum = new CRC32();
        CRC32 fileChecksum = new CRC32();

        int contactIndex = 0;

        this.photoCounter = 1;
        Cursor simCursor = null;

        if (list.contains(AccountEntry.SIM)) {
            simCursor = this.getContentResolver().query(Uri.parse("content://icc/adn"), null, null, null, null);

            if ((simCursor != null) && !simCursor.moveToFirst()) {
                logMessage("No contacts on SIM card");
                simCursor.close();
                simCursor = null;
            }
        }

        Cursor accountCursor = queryRawContacts(list);

        // Neither source returned rows, so a read error is shown and the first zip is closed.
        if ((accountCursor == null) && (simCursor == null)) {
            logMessage("Cursor for raw contacts is null");
            showStatusResource(R.string.status_error_read, true);
            output.close();
        } else {

            if (accountCursor != null) {
                // contactTotal counts raw contact rows plus SIM rows. SIM rows that are later
                // skipped or merged still count, so it is the progress denominator, not the number
                // of records written.
                this.contactTotal += accountCursor.getCount();
            }

            if (simCursor != null) {
                this.contactTotal += simCursor.getCount();
            }

            logMessage("Exporting " + this.contactTotal + " contacts from " + this.accountCount + " accounts");

            if (this.contactTotal == 0L) {
                logMessage("No contacts to export");
                showStatusResource(R.string.status_error_empty, true);
                accountCursor.close();
                output.close();
            } else {

                // names keeps each distinct SIM name once, in the order first seen; it is sorted
                // later so SIM records are written in String natural order, which is
                // case-sensitive.
                ArrayList<String> names = new ArrayList<>();
                HashMap<String, ContactRecord> simContacts = new HashMap();

                if (simCursor != null) {
                    int nameIdx = simCursor.getColumnIndex("name");
                    int numberIdx = simCursor.getColumnIndex("number");

                    logMessage("Found " + simCursor.getCount() + " SIM contacts");

                    try {
                        long counter = 0L;

                        // SIM entries with the same name are merged into one contact
                        while (!simCursor.isAfterLast()) {
                            // On cancel the cursors and the zip are closed and the method returns
                            // without posting finishExport, so the files written so far stay in
                            // the cache and are not sent.
                            if (this.cancelled) {
                                showStatusResource(R.string.status_cancelled, false);
                                simCursor.close();
                                output.close();
                                if (accountCursor != null) {
                                    accountCursor.close();
                                }
                                return;
                            }

                            // Example: "Ann|Lee" becomes "AnnLee". In the number every non-digit
                            // is removed, so "+1 (234) 567" becomes "1234567".
                            String simName = AppUtils.valueOrDefault(simCursor.getString(nameIdx), "");

                            simName = simName.replace("|", "");

                            String simNumber = AppUtils.valueOrDefault(simCursor.getString(numberIdx), "").replaceAll("\\D", "").replaceAll("&", "");

                            // Progress is reported for every SIM row, including rows skipped
                            // below, so the counter reaches the SIM row count.
                            updateExportProgress(AccountEntry.SIM.name, simName, ++counter, this.contactTotal);

                            // Rows whose trimmed name is empty, or whose number has no digits, are
                            // skipped.
                            if ((simName != null) && (simName.trim().length() != 0) && (simNumber != null) && (simNumber.trim().length() != 0)) {

                                simName = simName.trim();
                                simNumber = simNumber.trim();

                                // Example: two SIM rows named "Ann" with numbers 111 and 222 give
                                // one record with numbers [111, 222] and labels ["SIM", "SIM"].
                                ContactRecord contact = simContacts.get(simName);
                                if (contact == null) {
                                    contact = new ContactRecord(true);
                                    contact.displayName = simName;
                                    names.add(simName);
                                    simContacts.put(simName, contact);
                                }
                                contact.phones.numbers.add(simNumber);
                                contact.phones.labels.add("SIM");
                            }

                            simCursor.moveToNext();
                        }

                        Collections.sort(names);

                        for (String name : names) {

                            ContactRecord simContact = simContacts.get(name);

                            if (this.cancelled) {
                                showStatusResource(R.string.status_cancelled, false);
                                simCursor.close();
                                output.close();
                                if (accountCursor != null) {
                                    accountCursor.close();
                                }
                                return;
                            }

                            // contactIndex is shared by SIM and account records, so the numbering
                            // continues across both. contactNumInFile restarts at 0 in each new
                            // file.
                            byte[] data = formatter.format(simContact, contactNumInFile, contactIndex++);

                            // SIM records carry no photo, so their size is just the formatted
                            // bytes.
                            long contactSize = data.length;
                            if (contactSize > MAX_ZIP_FILE_SIZE) {
                                // Too large for any file: it gets a zip file of its own
                                writeChecksumEntry(output, fileChecksum, false);
                                flushPhotoEntries(output, photoEntries);
                                output.close();
                                output = openNewZipFile(extension);

                                fileChecksum = new CRC32();

                                output.write(data);
                                fileChecksum.update(data);
                                totalChecksum.update(data);

                                writeChecksumEntry(output, fileChecksum, false);
                                output.close();

                                output = openNewZipFile(extension);
                                fileChecksum = new CRC32();

                                contactNumInFile = 0;
                                fileSize = 0L;
                            } else if (fileSize + contactSize > MAX_ZIP_FILE_SIZE) {
                                // Does not fit into the current file: continue in a new one
                                writeChecksumEntry(output, fileChecksum, false);
                                flushPhotoEntries(output, photoEntries);
                                output.close();
                                output = openNewZipFile(extension);

                                fileChecksum = new CRC32();

                                output.write(data);
                                fileChecksum.update(data);
                                totalChecksum.update(data);

                                contactNumInFile = 0;
                                fileSize = contactSize;
                            } else {
                                output.write(data);
                                fileChecksum.update(data);
                                totalChecksum.update(data);

                                fileSize += contactSize;
                                contactNumInFile++;
                            }
                        }
                    } finally {
                        simCursor.close();
                    }
                }

                if (accountCursor != null) {
                    int acctColIdx = accountCursor.getColumnIndex("account_name");
                    int idColIdx = accountCursor.getColumnIndex("contact_id");
                    // Account records start counting positions from 0 again, even when SIM records
                    // are already in the current file.
                    contactNumInFile = 0;

                    long counter = 0L;

                    // Each row is a raw contact, and buildContact loads by the aggregated contact
                    // id. A contact joined from several raw contacts in the selected accounts is
                    // therefore written once for each of those rows.
                    while (!accountCursor.isAfterLast()) {
                        if (this.cancelled) {
                            showStatusResource(R.string.status_cancelled, false);
                            accountCursor.close();
                            output.close();
                            return;
                        }
                        long contactId = accountCursor.getLong(idColIdx);

                        String account = accountCursor.getString(acctColIdx);

                        // An empty string comes back when the contact row is not found; the record
                        // is still built and exported.
                        String name = getDisplayName(contactId);

                        updateExportProgress(account, name, ++counter, this.contactTotal);

                        ContactRecord contact = buildContact(contactId, name);

                        String fileEntryName = "";
                        InputStream photoDataStream = null;

                        if (includePhotos) {
                            // The "000" pattern pads to at least three digits, so 7 gives
                            // Photo_007 and 1234 gives Photo_1234. The name is built before it is
                            // known whether a photo exists, and the counter moves on only when one
                            // is found.
                            DecimalFormat df = new DecimalFormat("000");
                            fileEntryName = "Photo_" + df.format(this.photoCounter);

                            photoDataStream = openPhotoStream(contact, contactId, name, fileEntryName);

                            if (photoDataStream != null) {
                                this.photoCounter += 1;
                            }
                        }

                        byte[] data = formatter.format(contact, contactNumInFile, contactIndex++);


                        // available() is the stream's count of bytes readable without blocking; it
                        // is used here as the photo's size toward the 10 MB limit.
                        long contactSize = data.length + (photoDataStream == null ? 0 : photoDataStream.available());
                        if (contactSize > MAX_ZIP_FILE_SIZE) {
                            writeChecksumEntry(output, fileChecksum, false);
                            flushPhotoEntries(output, photoEntries);
                            output.close();
                            output = openNewZipFile(extension);

                            fileChecksum = new CRC32();

                            output.write(data);
                            fileChecksum.update(data);
                            totalChecksum.update(data);

                            writeChecksumEntry(output, fileChecksum, false);

                            // In the oversized case the photo goes straight into this record's own
                            // file, after its checksum entry, and is not queued.
                            if (photoDataStream != null) {
                                writePhotoEntry(output, fileEntryName, photoDataStream);
                            }

                            output.close();

                            output = openNewZipFile(extension);
                            fileChecksum = new CRC32();

                            fileSize = 0L;
                            contactNumInFile = 0;
                        } else if (fileSize + contactSize > MAX_ZIP_FILE_SIZE) {
                            writeChecksumEntry(output, fileChecksum, false);
                            flushPhotoEntries(output, photoEntries);
                            output.close();
                            output = openNewZipFile(extension);

                            fileChecksum = new CRC32();

                            output.write(data);
                            fileChecksum.update(data);
                            totalChecksum.update(data);

                            if (photoDataStream != null) {
                                // The photo is queued for the new file that holds this record, and
                                // is written when that file is closed.
                                photoEntries.put(fileEntryName, photoDataStream);
                            }

                            fileSize = contactSize;
                            contactNumInFile = 0;
                        } else {
                            output.write(data);
                            fileChecksum.update(data);
                            totalChecksum.update(data);

                            if (photoDataStream != null) {
                                photoEntries.put(fileEntryName, photoDataStream);
                            }
                            fileSize += contactSize;
                            contactNumInFile++;
                        }

                        accountCursor.moveToNext();
                    }
                    accountCursor.close();

                }

                // A fileSize of 0 means the open file holds no records, for example the fresh file
                // opened after an oversized record, or a first file when every SIM row was
                // skipped. It is taken off the send queue but is still finished and closed below.
                if (fileSize == 0L) {
                    this.cacheFiles.removeLast();
                }

                // fileCount is fixed here, before sending starts removing files from the queue, so
                // sendEmail can give the "n of total" numbers.
                this.fileCount = this.cacheFiles.size();

                writeChecksumEntry(output, fileChecksum, false);
                flushPhotoEntries(output, photoEntries);

                // When there are several files, the last one also gets checksum_crc32_all.txt
                // covering the text of every file.
                if (this.fileCount > 1) {
                    writeChecksumEntry(output, totalChecksum, true);
                }

                output.close();

                // Sending starts on the UI thread once the last zip is closed; the first call to
                // finishExport sends the first file.
                runOnUiThread(new Runnable() {
                    public void run() {
                        MainActivity.this.finishExport();
                    }
                });


                if (accountCursor != null) {
                    accountCursor.close();
                }
            }
        }
    }

    private void loadEmails(ContactRecord contact, long contactId, String name) {
        // Every email row is added in provider order. Type and custom label are kept as raw values
        // for the formatter to interpret.
        Cursor emailCursor = queryByContactId(ContactsContract.CommonDataKinds.Email.CONTENT_URI, contactId);

        if (emailCursor == null) {
            logMessage("Email cursor is null for " + name);
        } else if (emailCursor.moveToFirst()) {
            int addressIdx = emailCursor.getColumnIndex("data1");
            int displayIdx = emailCursor.getColumnIndex("data4");
            int typeIdx = emailCursor.getColumnIndex("data2");
            int customIdx = emailCursor.getColumnIndex("data3");

            while (!emailCursor.isAfterLast()) {
                ContactRecord.Email email = new ContactRecord.Email();

                email.address = emailCursor.getString(addressIdx);

                email.displayName = emailCursor.getString(displayIdx);

                email.type = emailCursor.getInt(typeIdx);

                email.label = emailCursor.getString(customIdx);

                contact.emails.add(email);

                emailCursor.moveToNext();
            }
            emailCursor.close();
        } else {
            logMessage("No email addresses for " + name);
            emailCursor.close();
        }
    }

    /**
     * The first home, work and other addresses fill the fixed slots. Repeats of those types and
     * every other type, such as custom, go to extraAddresses.
     */
    private void loadAddresses(ContactRecord contact, long contactId, String name) {
        Cursor addressCursor = queryByContactId(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, contactId);

        if (addressCursor == null) {
            logMessage("Address cursor is null for " + name);
        } else if (addressCursor.moveToFirst()) {
            int formattedIdx = addressCursor.getColumnIndex("data1");
            int typeIdx = addressCursor.getColumnIndex("data2");
            int streetIdx = addressCursor.getColumnIndex("data4");
            int poBoxIdx = addressCursor.getColumnIndex("data5");
            int neighborhoodIdx = addressCursor.getColumnIndex("data6");
            int cityIdx = addressCursor.getColumnIndex("data7");
            int regionIdx = addressCursor.getColumnIndex("data8");
            int postCodeIdx = addressCursor.getColumnIndex("data9");
            int countryIdx = addressCursor.getColumnIndex("data10");

            while (!addressCursor.isAfterLast()) {
                int type = addressCursor.getInt(typeIdx);

                ContactRecord.Address address = new ContactRecord.Address();

                address.formatted = addressCursor.getString(formattedIdx);

                address.street = addressCursor.getString(streetIdx);

                address.poBox = addressCursor.getString(poBoxIdx);

                address.neighborhood = addressCursor.getString(neighborhoodIdx);

                address.city = addressCursor.getString(cityIdx);

                address.region = addressCursor.getString(regionIdx);

                address.postcode = addressCursor.getString(postCodeIdx);

                address.country = addressCursor.getString(countryIdx);

                if ((type == StructuredPostal.TYPE_HOME) && (contact.homeAddress == null)) {
                    contact.homeAddress = address;
                } else if ((type == StructuredPostal.TYPE_WORK) && (contact.workAddress == null)) {
                    contact.workAddress = address;
                } else if ((type == StructuredPostal.TYPE_OTHER) && (contact.otherAddress == null)) {
                    contact.otherAddress = address;
                } else {
                    contact.extraAddresses.add(address);
                }

                addressCursor.moveToNext();
            }

            addressCursor.close();
        } else {
            logMessage("No addresses for " + name);
            addressCursor.close();
        }
    }

    private void loadOrganizations(ContactRecord contact, long contactId, String name) {
        // The first work-type organization fills workOrganization; every other organization,
        // including later work ones, is added to the organizations list.
        Cursor orgCursor = queryDataByMimeType(contactId, "vnd.android.cursor.item/organization");

        if (orgCursor == null) {
            logMessage("Organization cursor is null for " + name);
        } else if (orgCursor.moveToFirst()) {
            int typeIdx = orgCursor.getColumnIndex("data2");
            int nameIdx = orgCursor.getColumnIndex("data1");
            int titleIdx = orgCursor.getColumnIndex("data4");
            int deptIdx = orgCursor.getColumnIndex("data5");
            int jobDescIdx = orgCursor.getColumnIndex("data6");
            int officeIdx = orgCursor.getColumnIndex("data9");

            while (!orgCursor.isAfterLast()) {
                ContactRecord.Organization org = new ContactRecord.Organization();

                org.company = orgCursor.getString(nameIdx);

                org.title = orgCursor.getString(titleIdx);

                org.department = orgCursor.getString(deptIdx);

                org.jobDescription = orgCursor.getString(jobDescIdx);

                org.officeLocation = orgCursor.getString(officeIdx);

                if ((orgCursor.getInt(typeIdx) == Organization.TYPE_WORK) && (contact.workOrganization == null)) {
                    contact.workOrganization = org;
                } else {
                    contact.organizations.add(org);
                }

                orgCursor.moveToNext();
            }

            orgCursor.close();
        } else {
            logMessage("No organizations for " + name);
            orgCursor.close();
        }
    }

    /**
     * Non-empty notes are joined with newlines, so rows "a", "" and "b" give "a\nb".
     */
    private void loadNotes(ContactRecord contact, long contactId, String name) {
        Cursor noteCursor = queryDataByMimeType(contactId, "vnd.android.cursor.item/note");

        if (noteCursor == null) {
            logMessage("Note cursor is null for " + name);
        } else if (noteCursor.moveToFirst()) {
            int noteIdx = noteCursor.getColumnIndex("data1");

            while (!noteCursor.isAfterLast()) {
                String note = noteCursor.getString(noteIdx);

                if ((note != null) && (note.length() > 0)) {
                    if ((contact.note == null) || (contact.note.length() == 0)) {
                        contact.note = note;
                    } else {
                        contact.note += "\n";
                        contact.note += note;
                    }
                }

                noteCursor.moveToNext();
            }

            noteCursor.close();
        } else {
            logMessage("No notes for " + name);
            noteCursor.close();
        }
    }

    /**
     * Every website row is added as returned, including null values.
     */
    private void loadWebsites(ContactRecord contact, long contactId, String name) {
        Cursor websiteCursor = queryDataByMimeType(contactId, "vnd.android.cursor.item/website");

        if (websiteCursor == null) {
            logMessage("Website cursor is null for " + name);
        } else if (websiteCursor.moveToFirst()) {
            int urlIdx = websiteCursor.getColumnIndex("data1");
            while (!websiteCursor.isAfterLast()) {
                contact.websites.add(websiteCursor.getString(urlIdx));

                websiteCursor.moveToNext();
            }

            websiteCursor.close();
        } else {
            logMessage("No websites for " + name);
            websiteCursor.close();
        }
    }

    private void loadEvents(ContactRecord contact, long contactId, String name) {
        Cursor eventCursor = queryDataByMimeType(contactId, "vnd.android.cursor.item/contact_event");

        if (eventCursor == null) {
            logMessage("Event cursor is null for " + name);
        } else if (eventCursor.moveToFirst()) {
            int dateIdx = eventCursor.getColumnIndex("data1");
            int typeIdx = eventCursor.getColumnIndex("data2");

            while (!eventCursor.isAfterLast()) {
                int type = eventCursor.getInt(typeIdx);
                // The localized label is looked up for every row but is used only for events other
                // than birthday and anniversary. Later birthday or anniversary rows overwrite
                // earlier ones, so the last row wins.
                String label = getString(
                        ContactsContract.CommonDataKinds.Event.getTypeResource(type)
                );

                String date = eventCursor.getString(dateIdx);

                // Type 3 is stored as the birthday and type 1 as the anniversary.
                if (type == Event.TYPE_BIRTHDAY) {
                    contact.birthday = date;
                } else if (type == Event.TYPE_ANNIVERSARY) {
                    contact.anniversary = date;
                } else {
                    // Dates and labels are added together, so their indices stay paired.
                    contact.eventDates.add(date);
                    contact.eventLabels.add(label);
                }

                eventCursor.moveToNext();
            }

            eventCursor.close();
        } else {
            logMessage("No events for " + name);
            eventCursor.close();
        }
    }

    /**
     * The banner is shown and loaded from the shared request in MyApp only when ads are enabled;
     * otherwise the view is hidden.
     */
    private void initAds() {
        this.adView = findViewById(R.id.ad_view);

        // Both the banner and the interstitial depend on the same AdChecker check.
        if (adsHelper.isAdEnabled()) {
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(MyApp.getInstance(this).adRequest);
            showInterstitialAd();
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the keyboard opened by the address field before acting on a button press.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.addressEdit.getWindowToken(), 0);
    }

    /**
     * The account query runs off the UI thread; loadAccounts posts its UI changes back with
     * runOnUiThread.
     */
    private void loadAccountsInBackground() {
        new Thread() {
            public void run() {
                MainActivity.this.loadAccounts();
            }
        }
                .start();
    }

    /**
     * Runs on a background thread. SIM is always the first choice. Accounts are collected from
     * every raw contact row and kept once each, as decided by AccountEntry.equals.
     * selectedAccounts has the same indices as accounts and starts all false. Export is enabled
     * only once both arrays exist.
     */
    private void loadAccounts() {
        // One row per raw contact, sorted by account name, so the same account appears on many
        // rows and is deduplicated below.
        Cursor c = this.getContentResolver().query(
                ContactsContract.RawContacts.CONTENT_URI,
                new String[]{"account_name", "account_type"},
                null,
                null,
                "account_name");

        int nameIdx = c.getColumnIndex("account_name");
        int typeIdx = c.getColumnIndex("account_type");

        logMessage(c.getCount() + " contacts found");

        List accountList = new ArrayList();

        accountList.add(AccountEntry.SIM);

        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            String name = c.getString(nameIdx);

            // A null account name is shown with the default label, but the type stays as read, so
            // an account with a null type is matched by the NULL branch in queryRawContacts.
            if (name == null) {
                name = getString(R.string.account_name_default);
            }

            AccountEntry acct = new AccountEntry(name, c.getString(typeIdx));

            // The list uses contains, so equality is decided by AccountEntry.equals, and each row
            // is compared against every account collected so far.
            if (!accountList.contains(acct)) {
                accountList.add(acct);
            }
        }
        c.close();

        int numAccounts = accountList.size();

        logMessage("Found " + numAccounts + " accounts");

        this.accounts = ((AccountEntry[]) accountList.toArray(new AccountEntry[numAccounts]));

        this.selectedAccounts = new boolean[numAccounts];

        runOnUiThread(new Runnable() {
            public void run() {
                MainActivity.this.statusView.setText(R.string.status_ready);
                MainActivity.this.statusView.setTextColor(ContextCompat.getColor(MainActivity.this.getApplicationContext(), R.color.white));

                MainActivity.this.exportButton.setEnabled(true);
            }
        });
    }

    /**
     * Called once when an export ends and again after each return from the email app. Each call
     * takes the next file off the queue and sends it; when the queue is empty it shows the summary
     * instead. Before any export cacheFiles is null and nothing happens.
     */
    private void finishExport() {
        if (this.cacheFiles != null) {
            if (this.cacheFiles.isEmpty()) {
                this.statusView.setText(getString(
                        R.string.status_done,
                        this.contactTotal,
                        this.accountCount,
                        this.fileCount
                ));
                this.statusView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            } else {
                File cacheFile = this.cacheFiles.removeFirst();
                shareFile(cacheFile);
            }
        }
    }

    public void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Does nothing unless ads are enabled and MyApp's isForth flag is set. The interstitial is
     * created once and stored in MyApp; a call loads it if it is neither loaded nor loading, and a
     * later call shows it once it has loaded. Exceptions are ignored.
     */
    protected void showInterstitialAd() {
        if (adsHelper.isAdEnabled()) {
            MyApp.getInstance(this);
            if (MyApp.instance.isForth) {
                try {
                    if (MyApp.getInstance(this).interstitialAd == null) {
                        MyApp.getInstance(this).interstitialAd = new InterstitialAd(this);
                        MyApp.getInstance(this).interstitialAd.setAdUnitId(getString(R.string.inter_ad));
                    }
                    if (MyApp.getInstance(this).interstitialAd != null && !MyApp.getInstance(this).interstitialAd.isLoaded() && !MyApp.getInstance(this).interstitialAd.isLoading()) {
                        MyApp.getInstance(this).interstitialAd.loadAd(MyApp.getInstance(this).adRequest);
                    } else if (MyApp.getInstance(this).interstitialAd.isLoaded()) {
                        MyApp.getInstance(this).interstitialAd.show();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code, including a cancelled chooser, moves on to the next queued file.
        if (requestCode == EMAIL_ACTIVITY_RESULT_CODE) {
            logMessage("Returned from email app");
            finishExport();
            showInterstitialAd();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        showInterstitialAd();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Cancel only sets the flag; the worker notices it at its next record check.
        if (v == this.cancelButton) {
            hideKeyboard();
            this.cancelled = true;
        } else {
            if (v == this.exportButton) {
                hideKeyboard();

                ArrayList<AccountEntry> selected = new ArrayList<>();
                // Collects the accounts whose checkbox is set, in the order they appear in the
                // accounts array.
                for (int i = 0; i < this.accounts.length; i++) {
                    if (this.selectedAccounts[i]) {
                        selected.add(this.accounts[i]);
                    }
                }

                if (selected.isEmpty()) {
                    this.statusView.setText(R.string.status_error_no_accounts);
                    this.statusView.setTextColor(this.errorColor);
                } else {
                    String toAddress = this.addressEdit.getText().toString();

                    // Only emptiness is checked; the address text is passed unchanged to the email
                    // intent.
                    if ((toAddress == null) || (toAddress.length() == 0)) {
                        this.statusView.setText(R.string.status_error_no_destination);
                        this.statusView.setTextColor(this.errorColor);
                    } else {
                        // An unchecked CSV button means text, which is format 2; otherwise format
                        // 1, CSV.
                        int format = !this.csvRadioButton.isChecked() ? 2 : 1;

                        boolean includePhotos = this.includePhotosBox.isChecked();

                        startExport(selected, format, includePhotos);
                    }
                }

            } else if (v == this.selectAccountsButton) {
                hideKeyboard();

                // The dialog lists the AccountEntry objects and is backed by selectedAccounts, and
                // the listener also writes each change into that array, so choices are kept when
                // the dialog is opened again.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.action_select_accounts)
                        .setMultiChoiceItems(this.accounts, this.selectedAccounts, new DialogInterface.OnMultiChoiceClickListener() {
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                MainActivity.this.selectedAccounts[which] = isChecked;
                            }
                        })
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            } else if (v == importButton) {
                Intent intent = new Intent(this, RecoverActivity.class);
                // Request code 2 is not EMAIL_ACTIVITY_RESULT_CODE, so its result goes to the
                // superclass in onActivityResult.
                startActivityForResult(intent, 2);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views must be bound before the listeners are set and before initAds and loadAccounts,
        // which use adView, statusView and exportButton.
        this.setContentView(R.layout.activity_main);
        setupToolbar();
        this.selectAccountsButton = findViewById(R.id.action_select_accounts);
        this.addressEdit = findViewById(R.id.address);
        this.csvRadioButton = findViewById(R.id.radioButtonCsv);
        this.textRadioButton = findViewById(R.id.radioButtonText);
        this.includePhotosBox = findViewById(R.id.include_photos);
        this.progressBar = findViewById(R.id.progress);
        this.statusView = findViewById(R.id.status);
        this.cancelButton = findViewById(R.id.action_cancel);
        this.exportButton = findViewById(R.id.action_export);
        importButton = findViewById(R.id.action_import);

        this.cancelButton.setOnClickListener(this);
        this.exportButton.setOnClickListener(this);
        this.selectAccountsButton.setOnClickListener(this);
        importButton.setOnClickListener(this);

        // adsHelper is assigned before initAds, which depends on it.
        adsHelper = new AdChecker(this);
        initAds();
        loadAccountsInBackground();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the settings menu, whose items are handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Releases the banner's resources when the activity ends.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        int id = item.getItemId();
        switch (id) {
            // Home goes through onBackPressed, so it also gets the interstitial attempt.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_more:
                // Opens the store app's developer search; if no app handles market URIs, the same
                // search opens as a web page.
                try {
                    Uri marketUri = Uri.parse("market://search?q=pub:" +
                            "ExampleDeveloper");
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    startActivity(marketIntent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/developer?id=" + "ExampleDeveloper")));
                }
                break;
            case R.id.action_share:
                try {
                    // Shares a plain-text recommendation with a store link through a chooser; any
                    // failure is ignored.
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String shareBody = "";
                    String sub = "com.cynorex.duplicatecontact.contactmerger";
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, sub);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, "\nLet me recommend you this application\n\n" +
                            "https://play.google.com/store/apps/details?id=com.cynorex.duplicatecontact.contactmerger" + " " +
                            shareBody + "\n\n");
                    startActivity(Intent.createChooser(sharingIntent, "choose one"));
                } catch (Exception e) {

                }
                break;
            case R.id.action_rate_share:
                // Opens the app's store page for rating, falling back to the web page when no app
                // handles market URIs.
                Uri marketUri = Uri.parse("market://details?id=com.cynorex.duplicatecontact.contactmerger");
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);

                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(marketIntent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=com.cynorex.duplicatecontact.contactmerger")));
                }
                break;
            default:
                // Items not handled here go to the superclass, and its return value is passed on.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onPause() {
        // The banner is paused with the activity and resumed in onResume.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            // Resumes the banner after the activity has resumed.
            adView.resume();
        }
    }
}
