/*
 * Exports the contacts of the accounts the user selected into one or more zip files and hands the
 * first file to an email app, from a settings screen that also holds theme and account
 * preferences. onExportClick starts an ExportTask, whose background thread runs exportContacts.
 * That method reads SIM rows, merges them by name and sorts them, then builds each raw contact
 * with buildContact from its data rows, formats it as CSV or text, and writes it into the current
 * zip together with its photo. Output rolls over to a new zip near 10 MB, and each zip ends with
 * CRC32 entries. Progress flows through updateExportStatus and ExportTask.publish to the views and
 * a notification, while the fields keep the file list, counts and dates that onExportFinished and
 * sendExportEmail read on the next tap. When the chosen format is "0" or absent, a
 * ContactExportTask makes a backup instead, and its result path is shared the same way.
 */
package com.cynorex.duplicatecontactsremover.fragments;

import app.ads.core.AccountEntry;
import app.ads.core.AppUtils;
import app.ads.core.ContactExportTask;
import app.ads.core.ContactFormatter;
import app.ads.core.ContactRecord;
import app.ads.core.ContactSource;
import app.ads.core.CsvFormatter;
import app.ads.core.DialogUtil;
import app.ads.core.ThemeHelper;
import app.ads.core.TxtFormatter;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.button.MaterialButton;
import com.cynorex.duplicatecontact.contactmerger.R;
import com.cynorex.duplicatecontactsremover.activities.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SettingsListPrefs extends PreferenceFragmentCompat {
    /**
     * Key of the account ListPreference in the settings XML. The chosen account itself is saved by
     * saveAccountPreference under a different key.
     */
    public static final String PREF_ACCOUNTS="PREFACCOUNTSAVE";
    public static final String TAG = "SettingsListPrefs";
    /**
     * Account name picked in the account preference, or null for the default entry. It is static,
     * so every instance shares it and it outlives the fragment.
     */
    public static String selectedAccount;
    /**
     * Filled by loadAccounts with the SIM entry first. accountSelected is a parallel array of the
     * same length, set all true after loading, and onExportClick exports the accounts whose flag
     * is set.
     */
    public AccountEntry[] accounts = null;
    public boolean[] accountSelected = null;
    /**
     * Set by exportContacts to the number of accounts passed in. It is shown with totalContacts
     * and fileCount in the toast when nothing was exported.
     */
    public int rawContactCount = 0;
    /**
     * SIM rows plus raw contact rows of the current run. It is the denominator of every progress
     * percentage and the count shown on completion.
     */
    public long totalContacts = 0L;
    public int fileCount = 0;
    /**
     * Both values come from one Date per run. fileTimestamp (yyyy-MM-dd hh-mm) goes into zip file
     * names and displayDate (MMM dd, yyyy hh:mma) into the email subject.
     */
    public String fileTimestamp = null;
    public String displayDate = null;
    /**
     * Zip files of the last run in creation order. createZipFile appends to it, and its size
     * decides the next file's name.
     */
    public LinkedList exportFiles = null;
    /**
     * Number for the next photo entry name. It is reset to 1 per run and advances only when a
     * photo was found, so the names stay consecutive.
     */
    public int photoIndex = 1;
    /**
     * onExportClick inspects exportTask before backupTask, so a finished export is shared in
     * preference to a finished backup.
     */
    public ExportTask exportTask = null;
    public ContactExportTask backupTask = null;
    public String cachedPath = null;
    public SettingsListPrefs(){
    }
    /**
     * Returns the contact's display name from the Contacts table. When the query gives no cursor
     * or no row it returns an empty string instead, so those paths never hand null to the status
     * and log text.
     */
    public final String getContactName(long contactId) {
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        Cursor query = getActivity().getContentResolver().query(uri, new String[]{"display_name"}, "_id=?", new String[]{Long.toString(contactId)}, null);
        if (query == null) {
            logDebug("Cursor is null for id " + contactId);
            return "";
        } else if (query.moveToFirst()) {
            String string = query.getString(query.getColumnIndex("display_name"));
            query.close();
            return string;
        } else {
            logDebug("No contact found with id " + contactId);
            query.close();
            return "";
        }
    }

    /**
     * Builds a selection that ORs one clause per non-SIM account. For example, an account with a
     * type plus one without give "(account_name=? AND account_type=?) OR (account_name IS NULL AND
     * account_type IS NULL)" with two bound arguments. Returns null when only the SIM entry was
     * passed or the query fails or has no rows; otherwise it returns the cursor sorted by type,
     * account and display name.
     */
    public final Cursor queryRawContacts(List list) {
        StringBuilder sb = new StringBuilder();
        ArrayList selectionArgs = new ArrayList();
        for (AccountEntry accountEntry : (List<AccountEntry>) list) {
            if (accountEntry != AccountEntry.SIM) {
                String type = accountEntry.type;
                sb.append(" OR (");
                sb.append("account_name");
                if (type == null) {
                    sb.append(" IS NULL AND ");
                    sb.append("account_type");
                    sb.append(" IS NULL)");
                } else {
                    sb.append("=? AND ");
                    sb.append("account_type");
                    sb.append("=?)");
                    selectionArgs.add(accountEntry.name);
                    selectionArgs.add(accountEntry.type);
                }
            }
        }
        // Every clause starts with " OR ", four characters, so a length of four or less means no
        // account clause was added.
        if (sb.length() <= 4) {
            return null;
        }
        // drop the leading " OR "
        sb.delete(0, 4);
        String sortOrder = "account_type,account_name,display_name";
        Uri uri = ContactsContract.RawContacts.CONTENT_URI;
        String[] projection = {"contact_id", "account_name", "account_type"};
        String selection = sb.toString();
        String[] argsArray = new String[selectionArgs.size()];
        Cursor query = getActivity().getContentResolver().query(uri, projection, selection, (String[]) selectionArgs.toArray(argsArray), sortOrder);
        // exportContacts relies on the returned cursor already sitting on its first row and reads
        // from it without calling moveToFirst. An empty cursor is closed here and reported as
        // null.
        if (query == null || query.moveToFirst()) {
            return query;
        }
        query.close();
        return null;
    }

    /**
     * Rows of one MIME type from the generic Data table, used for events, notes, organizations and
     * websites. Callers close the cursor and treat null as no data.
     */
    public final Cursor queryDataRows(long contactId, String mimeType) {
        Uri uri = ContactsContract.Data.CONTENT_URI;
        String[] selectionArgs = {Long.toString(contactId), mimeType};
        return getActivity().getContentResolver().query(uri, null, "contact_id=? AND mimetype=?", selectionArgs, null);
    }

    /**
     * Queries a kind-specific content URI, which already limits the rows to one data kind, so only
     * the contact id is bound. Callers close the cursor and treat null as no data.
     */
    public final Cursor queryContactData(Uri uri, long contactId) {
        String[] selectionArgs = {Long.toString(contactId)};
        return getActivity().getContentResolver().query(uri, null, "contact_id=?", selectionArgs, null);
    }

    /**
     * Fills the record with eight separate provider queries, one per data kind, in a fixed order.
     * The name argument is the display name and is used only for log messages in the fill methods.
     */
    public final ContactRecord buildContact(long contactId, String name) {
        ContactRecord contactRecord = new ContactRecord(false);
        contactRecord.displayName = name;
        fillNames(contactRecord, contactId, name);
        fillPhones(contactRecord, contactId, name);
        fillEmails(contactRecord, contactId, name);
        fillAddresses(contactRecord, contactId, name);
        fillOrganizations(contactRecord, contactId, name);
        fillWebsites(contactRecord, contactId, name);
        fillEvents(contactRecord, contactId, name);
        fillNotes(contactRecord, contactId, name);
        return contactRecord;
    }

    /**
     * Opens the full-size display photo and falls back to the thumbnail. Returns null when neither
     * exists or any other error occurs. photoName is written into the record only when a stream is
     * returned, which lets the caller advance photoIndex only for real photos. The caller owns the
     * stream, and writePhoto closes it.
     */
    public final InputStream openContactPhoto(ContactRecord record, long contactId, String name, String photoName) {
        InputStream openInputStream;
        Uri withAppendedId = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        try {
            openInputStream = getActivity().getContentResolver().openInputStream(Uri.withAppendedPath(withAppendedId, "display_photo"));
        } catch (FileNotFoundException notFound) {
            // fall back to the thumbnail
            try {
                openInputStream = getActivity().getContentResolver().openInputStream(Uri.withAppendedPath(withAppendedId, "photo"));
            } catch (FileNotFoundException thumbnailNotFound) {
                logDebug("No photo for " + name);
                openInputStream = null;
            }
        } catch (Exception e) {
            logError("Unknow error retrieving photo for " + name, e);
            return null;
        }
        if (openInputStream == null) {
            return null;
        }
        record.photoName = photoName;
        return openInputStream;
    }

    // Collects the accounts that own raw contacts; the SIM entry comes first
    public final void loadAccounts() {
        // Every raw contact yields one row here, so an account appears once per contact and is
        // de-duplicated below using AccountEntry's equality.
        Cursor query = getActivity().getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"account_name", "account_type"}, null, null, "account_name");
        int nameColumn = query.getColumnIndex("account_name");
        int typeColumn = query.getColumnIndex("account_type");
        ArrayList accountList = new ArrayList();
        accountList.add(AccountEntry.SIM);
        query.moveToFirst();
        while (!query.isAfterLast()) {
            String accountName = query.getString(nameColumn);
            // A null account name is replaced with a localized placeholder, so such accounts still
            // get a visible name.
            if (accountName == null) {
                accountName = getString(R.string.unnamed_account);
            }
            String accountType = query.getString(typeColumn);
            AccountEntry accountEntry = new AccountEntry(accountName, accountType);
            if (!accountList.contains(accountEntry)) {
                accountList.add(accountEntry);
            }
            query.moveToNext();
        }
        query.close();
        int size = accountList.size();
        this.accounts = (AccountEntry[]) accountList.toArray(new AccountEntry[size]);
        // Every account starts selected, so a freshly loaded screen exports all accounts, SIM
        // included.
        this.accountSelected = new boolean[size];
        int i = 0;
        while (true) {
            if (i < this.accounts.length) {
                this.accountSelected[i] = true;
                i++;
            } else {
                AppUtils.showToast(getActivity(), getString(R.string.accounts_loaded), Toast.LENGTH_SHORT);
                return;
            }
        }
    }

    // Saves the selected account
    public final void saveAccountPreference() {
        // Stored in the activity's private preferences under PREFACCOUNTSAVE1, not the
        // ListPreference key. commit writes synchronously, so the value is saved before
        // AppUtils.setFlag runs.
        SharedPreferences.Editor edit = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
        edit.putString("PREFACCOUNTSAVE1", selectedAccount);
        edit.commit();
        AppUtils.setFlag(getActivity(), 1, false);
    }

    /**
     * Shares one zip by email to the address from AppUtils.getEmail, attached as a stream. The
     * part number is fileCount minus the files still listed, so 3 files with 2 still in
     * exportFiles give index 1 of 3. With fewer than two files the subject carries only the date.
     */
    public final void sendExportEmail(Uri uri) {
        try {
            int count = fileCount;
            int index = count - exportFiles.size();
            String subject;
            if (fileCount >= 2) {
               subject = getString(R.string.email_subject_multiple, displayDate, index, count);
            } else {
                subject = getString(R.string.email_subject, displayDate);
            }
            ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(getActivity()).setType("message/rfc822").addEmailTo(AppUtils.getEmail(getActivity())).setSubject(subject);
            Intent packageIntent = builder.setText(getActivity().getString(R.string.email_body, index, count)).addStream(uri).getIntent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            PackageManager packageManager = getActivity().getPackageManager();
            List<ResolveInfo> resInfoList = packageManager.queryIntentActivities(packageIntent, 0);
            // The FileProvider uri can only be read through a grant, so every app that can take
            // this intent is given read permission.
            for (ResolveInfo resInfo : resInfoList) {
                String pkgName = resInfo.activityInfo.packageName;
                getActivity().grantUriPermission(pkgName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // When no app can handle message/rfc822, the ActivityNotFoundException is only logged,
            // and no message is shown to the user.
            startActivityForResult(packageIntent, 641);
        } catch (ActivityNotFoundException e) {
            String error = getActivity().getString(R.string.no_email_client);
            logError(error, e);
        }
    }

    /**
     * getUriForFile throws unless the file lies under a path that the <package>.provider
     * FileProvider exposes. createZipFile writes into the app's external Documents directory.
     */
    public final void shareFile(File file) {
        Uri fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file);
        sendExportEmail(fileUri);
    }

    /**
     * Shares only the first file in the list. With an empty list it reports the totals instead.
     * This happens, for example, when every SIM row lacked a name or number and no raw contacts
     * matched, so the only zip held nothing and was dropped. A null list means no export has run,
     * and nothing is shown.
     */
    public void onExportFinished() {
        AppUtils.setFlag(getActivity(), 1, false);
        if (exportFiles != null) {
            if (exportFiles.isEmpty()) {
                AppUtils.showToast(getActivity(), getString(R.string.nothing_exported, this.totalContacts, rawContactCount, fileCount), Toast.LENGTH_SHORT);
                return;
            }
            shareFile((File) exportFiles.get(0));
        }
    }

    /**
     * Called on the export thread for each row. The percentage uses integer division, so 37 of 250
     * gives 3700/250 = 14. total is never zero here, because exportContacts has already counted at
     * least one row. The values are strings, in the order showProgress reads them.
     */
    public final void updateExportStatus(String accountName, String contactName, long current, long total) {
        String percent = String.valueOf((100L * current) / total);
        logDebug("updateExportStatus: " + percent);
        String status = getActivity().getString(R.string.export_status, contactName, accountName);
        if (this.exportTask != null && this.exportTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.exportTask.publish(percent, String.valueOf(total), status, String.valueOf(current));
        }
    }

    /**
     * Copies the stream in 1 KB chunks into a photoName.jpg entry, then closes the entry and the
     * input stream.
     */
    public final void writePhoto(ZipOutputStream zipOutputStream, String photoName, InputStream inputStream) throws IOException {
        // putNextEntry closes any entry still open, so a photo can follow the text entry, a
        // checksum entry or another photo directly.
        zipOutputStream.putNextEntry(new ZipEntry(photoName + ".jpg"));
        byte[] buffer = new byte[1024];
        while (true) {
            int read = inputStream.read(buffer);
            if (read != -1) {
                zipOutputStream.write(buffer, 0, read);
            } else {
                zipOutputStream.closeEntry();
                inputStream.close();
                return;
            }
        }
    }

    /**
     * Writes the photos held back for the current zip, then empties the map, so the photos land in
     * the same file as the contacts that refer to them. HashMap iteration order means the entries
     * are not written in name order.
     */
    public final void writePendingPhotos(ZipOutputStream zipOutputStream, HashMap pendingPhotos) throws IOException {
        for (String photoName : (Set<String>) pendingPhotos.keySet()) {
            writePhoto(zipOutputStream, photoName, (InputStream) pendingPhotos.get(photoName));
        }
        pendingPhotos.clear();
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        // Inflates R.xml.settings under rootKey before the preferences below are looked up. A key
        // that is not found yields null, and its setup is skipped.
        setPreferencesFromResource(R.xml.settings, rootKey);

        Preference themePreference = findPreference("themePref");
        if (themePreference != null) {
            themePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Returning true lets the preference store the new value after the theme has
                    // been applied.
                    ThemeHelper.applyTheme((String) newValue);
                    return true;
                }
            });
        }
        ListPreference accountPreference = findPreference(PREF_ACCOUNTS);
        if (accountPreference != null) {
            // Entries are display names and values are list positions as strings, so "0" is the
            // default entry and "2" the third source. The listener maps the value back by
            // position.
            ArrayList accountList = buildAccountList();
            String[] entries = new String[accountList.size()];
            String[] entryValues = new String[accountList.size()];
            Iterator it = accountList.iterator();
            int i = 0;
            while (it.hasNext()) {
                ContactSource contactSource = (ContactSource) it.next();
                entries[i] = contactSource.getDisplayName();
                entryValues[i] = Integer.toString(i);
                i++;
            }
            accountPreference.setEntries(entries);
            accountPreference.setEntryValues(entryValues);

            accountPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String value = (String) newValue;
                    Log.e(TAG, value);
                    // The list is rebuilt from the shared contactSources map, so positions map to
                    // the same sources only while that map holds the sources it held when the
                    // entries were set.
                    ArrayList sources = buildAccountList();
                    String accountName;
                    int i = 0;
                    while (true) {
                        if (i >= sources.size()) {
                            accountName = null;
                            break;
                        } else if (i != 0 && String.valueOf(i).equalsIgnoreCase(value)) {
                            accountName = ContactSource.getAccountName((ContactSource) sources.get(i));
                            break;
                        } else {
                            i++;
                        }
                    }
                    SettingsListPrefs.selectedAccount = accountName;
                    saveAccountPreference();
                    return true;
                }
            });
        }
        // Accounts are reloaded every time the preferences are created, which resets every
        // selection to true.
        loadAccounts();
        AppUtils.setFlag(getActivity(), 1, true);
    }

    public final void logError(String message, Exception e) {
        // Logs at error level with the exception's stack trace; logDebug below logs at verbose
        // level.
        Log.e(TAG, message, e);
    }

    public final void logDebug(String message) {
        Log.v(TAG, message);
    }

    /**
     * One button drives the whole flow. A tap during a running export cancels it, and a tap after
     * an export or backup that completed shares the result. Otherwise (also after a cancelled or
     * failed run) a new run starts, which needs at least one selected account and a stored email
     * address.
     */
    public void onExportClick(View view, TextView statusView, ProgressBar progressBar, TextView countView, LinearLayout exportPanel, MaterialButton exportButton) {
        try {
            AppUtils.setFlag(getActivity(), 1, false);
            // cancel(true) interrupts the task. exportContacts checks isCancelled before its next
            // contact and returns after closing its cursors and zip stream, and the button gets
            // its export label back.
            if (this.exportTask != null && this.exportTask.getStatus() == AsyncTask.Status.RUNNING) {
                this.exportTask.cancel(true);
                exportButton.setText(getActivity().getString(R.string.export_button));
                return;
            }
            // get() does not block here because the task has already finished. A null result marks
            // a failed export, so the tap falls through and starts a new run.
            if (this.exportTask != null && this.exportTask.getStatus() == AsyncTask.Status.FINISHED && !this.exportTask.isCancelled() && this.exportTask.get() != null) {
                onExportFinished();
                return;
            }
            // The backup task returns a file path. It is wrapped as a one-file list with a fresh
            // display date, so onExportFinished and sendExportEmail can share it like an export.
            if (this.backupTask != null && this.backupTask.getStatus() == AsyncTask.Status.FINISHED && this.backupTask.get() != null) {
                LinkedList linkedList = new LinkedList();
                linkedList.add(new File((String) this.backupTask.get()));
                this.exportFiles = linkedList;
                this.fileCount = linkedList.size();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mma", Locale.US);
                this.displayDate = simpleDateFormat.format(new Date());
                onExportFinished();
                return;
            }
            // Requires accounts and accountSelected to be filled, which onCreatePreferences does
            // through loadAccounts. The loop copies the flagged entries in order.
            ArrayList selectedAccounts = new ArrayList();
            int i = 0;
            while (true) {
                if (i >= this.accounts.length) {
                    break;
                }
                if (this.accountSelected[i]) {
                    selectedAccounts.add(this.accounts[i]);
                }
                i++;
            }
            if (selectedAccounts.isEmpty()) {
                AppUtils.showToast(getActivity(), getString(R.string.no_account_selected), Toast.LENGTH_SHORT);
                return;
            }
            // A stored email address is required, because the finished file is mailed to it.
            // Without one, only a toast is shown and the panel stays hidden.
            String email = AppUtils.getEmail(getActivity());
            if (email != null && email.length() != 0) {
                exportPanel.setVisibility(View.VISIBLE);
                String exportFormat = AppUtils.getExportFormat(getActivity());
                // A format of "0", or no format, runs the backup task. Any other value is passed
                // as the task's only parameter, where exportContacts treats 1 as CSV and anything
                // else as text.
                if (exportFormat != null && !exportFormat.equalsIgnoreCase("0")) {
                    try {
                        this.exportTask = new ExportTask(getActivity(), selectedAccounts, statusView, progressBar, countView, exportButton);
                        // SERIAL_EXECUTOR runs its tasks one after another, so an export and a
                        // backup started here never run at the same time.
                        this.exportTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[]{exportFormat});
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                ContactExportTask contactExportTask = new ContactExportTask(getActivity(), statusView, progressBar, countView, exportButton);
                this.backupTask = contactExportTask;
                contactExportTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
                return;
            }
            AppUtils.showToast(getActivity(), getString(R.string.no_email_address), Toast.LENGTH_SHORT);
            return;
        } catch (Exception e) {
            // Any exception in this flow, including one rethrown by a task's get(), is only
            // printed, and the views stay as they were.
            e.printStackTrace();
        }
    }

    /**
     * Closes whatever entry is open, then adds a one-line entry holding the CRC32 as lowercase hex
     * without leading zeros; a value of 0x0a1b2c3d becomes "a1b2c3d". The all flag picks the name
     * of the run-wide checksum entry.
     */
    public final void writeChecksum(ZipOutputStream zipOutputStream, CRC32 crc32, boolean all) throws IOException {
        zipOutputStream.closeEntry();
        zipOutputStream.putNextEntry(new ZipEntry(all ? "checksum_crc32_all.txt" : "checksum_crc32.txt"));
        zipOutputStream.write(Long.toHexString(crc32.getValue()).getBytes());
        zipOutputStream.closeEntry();
    }

    /**
     * Creates the next zip and records it in exportFiles before returning, so the list always
     * includes the file being written. The first file is named from fileTimestamp alone; later
     * ones also carry their number, which is the list size plus one, so the third call passes 3.
     * The single text entry is opened at once and named after the zip with the format extension
     * added, e.g. "<name>.zip.csv". exportFiles and fileTimestamp must be set beforehand.
     */
    public final ZipOutputStream createZipFile(String extension) throws IOException {
        StringBuilder sb = new StringBuilder();
        File externalFilesDir = getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        if (externalFilesDir != null && !externalFilesDir.exists()) {
            externalFilesDir.mkdirs();
        }
        String fileName;
        if (exportFiles.size() == 0) {
            fileName = getString(R.string.export_file_name, this.fileTimestamp);
        } else {
            fileName = getActivity().getString(R.string.export_file_name_multiple, this.fileTimestamp, exportFiles.size() + 1);
        }
        sb.append(fileName);
        sb.append(".zip");
        File file = new File(externalFilesDir, sb.toString());
        try {
            // A failure to create the file is only logged. FileOutputStream below then opens or
            // creates the file itself and throws an IOException if it cannot.
            if (!file.exists() && !file.createNewFile()) {
                throw new IOException("Cant able to create file");
            }
            Log.e("TAG", "File Path= " + file.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        logDebug("Created new cache file: " + file.getAbsolutePath());
        exportFiles.add(file);
        ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(file));
        zipOutputStream.putNextEntry(new ZipEntry(sb.toString() + "." + extension));
        return zipOutputStream;
    }

    /**
     * Only the first home, work and other address fill their own slots; custom types and repeats
     * go to extraAddresses. For example, rows of types home, home, other give homeAddress, one
     * extra entry and otherAddress. Column data1 is the formatted address, data2 the type, and
     * data4 to data10 the street, PO box, neighborhood, city, region, postcode and country.
     */
    public final void fillAddresses(ContactRecord contactRecord, long contactId, String name) {
        Uri uri = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI;
        Cursor queryContactData = queryContactData(uri, contactId);
        if (queryContactData == null) {
            logDebug("Address cursor is null for " + name);
            return;
        }
        if (queryContactData.moveToFirst()) {
            int formattedColumn = queryContactData.getColumnIndex("data1");
            int typeColumn = queryContactData.getColumnIndex("data2");
            int streetColumn = queryContactData.getColumnIndex("data4");
            int poBoxColumn = queryContactData.getColumnIndex("data5");
            int neighborhoodColumn = queryContactData.getColumnIndex("data6");
            int cityColumn = queryContactData.getColumnIndex("data7");
            int regionColumn = queryContactData.getColumnIndex("data8");
            int postcodeColumn = queryContactData.getColumnIndex("data9");
            int countryColumn = queryContactData.getColumnIndex("data10");
            while (!queryContactData.isAfterLast()) {
                int type = queryContactData.getInt(typeColumn);
                ContactRecord.Address address = new ContactRecord.Address();
                address.formatted = queryContactData.getString(formattedColumn);
                address.street = queryContactData.getString(streetColumn);
                address.poBox = queryContactData.getString(poBoxColumn);
                address.neighborhood = queryContactData.getString(neighborhoodColumn);
                address.city = queryContactData.getString(cityColumn);
                address.region = queryContactData.getString(regionColumn);
                address.postcode = queryContactData.getString(postcodeColumn);
                address.country = queryContactData.getString(countryColumn);
                if (type == StructuredPostal.TYPE_HOME && contactRecord.homeAddress == null) {
                    contactRecord.homeAddress = address;
                } else if (type == StructuredPostal.TYPE_WORK && contactRecord.workAddress == null) {
                    contactRecord.workAddress = address;
                } else if (type != StructuredPostal.TYPE_OTHER || contactRecord.otherAddress != null) {
                    contactRecord.extraAddresses.add(address);
                } else {
                    contactRecord.otherAddress = address;
                }
                queryContactData.moveToNext();
            }
        } else {
            logDebug("No addresses for " + name);
        }
        queryContactData.close();
    }

    /**
     * Runs on the ExportTask thread and is synchronized on the fragment, so two exports never
     * interleave their writes to the shared fields. It writes SIM contacts first, then raw
     * contacts in cursor order. Each contact's text bytes update both the per-file and the
     * run-wide CRC32; photos are left out of both.
     */
    public final synchronized void exportContacts(ArrayList accountList, int format, boolean withPhotos) throws IOException {
        this.totalContacts = 0L;
        this.rawContactCount = accountList.size();
        // Format 1 selects CSV. Every other value selects the text formatter.
        String extension = format == 1 ? "csv" : "txt";
        ContactFormatter contactFormatter = format == 1 ? new CsvFormatter() : new TxtFormatter(getActivity());
        Date date = new Date();
        this.fileTimestamp = new SimpleDateFormat("yyyy-MM-dd hh-mm", Locale.US).format(date);
        this.displayDate = new SimpleDateFormat("MMM dd, yyyy hh:mma", Locale.US).format(date);
        this.exportFiles = new LinkedList();
        HashMap pendingPhotos = new HashMap();
        ZipOutputStream zipOutputStream = createZipFile(extension);
        CRC32 allCrc = new CRC32();
        CRC32 fileCrc = new CRC32();
        // photoIndex restarts so that each run's photo names begin at Photo_001.
        this.photoIndex = 1;

        // next handles sim card contacts
        Cursor simCursor;
        if (accountList.contains(AccountEntry.SIM)) {
            // SIM contacts come from the icc/adn content URI. A null cursor stays null, and an
            // empty one is closed and set to null, so later code treats both as having no SIM
            // data.
            simCursor = getActivity().getContentResolver().query(Uri.parse("content://icc/adn"), null, null, null, null);
            if (simCursor != null && !simCursor.moveToFirst()) {
                logDebug("No contacts on SIM card");
                simCursor.close();
                simCursor = null;
            }
        } else {
            simCursor = null;
        }
        Cursor rawCursor = queryRawContacts(accountList);
        // With neither source available, the run ends before onExportFinished is posted, and the
        // zip already created stays in exportFiles.
        if (rawCursor == null && simCursor == null) {
            logDebug("Cursor for raw contacts is null");
            AppUtils.showToast(getActivity(), getString(R.string.no_raw_contacts), Toast.LENGTH_SHORT);
            zipOutputStream.close();
            return;
        }
        if (rawCursor != null) {
            this.totalContacts += rawCursor.getCount();
        }
        if (simCursor != null) {
            this.totalContacts += simCursor.getCount();
        }
        if (this.totalContacts == 0L) {
            logDebug("No contacts to export");
            AppUtils.showToast(getActivity(), getString(R.string.no_contacts_to_export), -1);
            rawCursor.close();
            zipOutputStream.close();
            return;
        }
        ArrayList simNames = new ArrayList();
        HashMap simContacts = new HashMap();
        // contactIndex counts all exported contacts, fileSize the bytes in the current zip file;
        // a zip file holds at most 10 MB
        int contactIndex;
        long fileSize;
        if (simCursor != null) {
            contactIndex = 0;
            fileSize = 0L;
            try {
                int nameColumn = simCursor.getColumnIndex("name");
                int numberColumn = simCursor.getColumnIndex("number");
                logDebug("Found " + simCursor.getCount() + " SIM contacts");
                long simCount = 0L;
                while (!simCursor.isAfterLast()) {
                    // Cancellation is checked before each contact. Returning here skips
                    // onExportFinished, and closes what the export holds open.
                    if (this.exportTask != null && this.exportTask.isCancelled()) {
                        simCursor.close();
                        zipOutputStream.close();
                        if (rawCursor != null) {
                            rawCursor.close();
                        }
                        return;
                    }
                    // Pipes are stripped from names and every non-digit from numbers, so "+1 (555)
                    // 010-0199" becomes "15550100199".
                    String simName = AppUtils.valueOrDefault(simCursor.getString(nameColumn), "").replace("|", "");
                    String simNumber = AppUtils.valueOrDefault(simCursor.getString(numberColumn), "").replaceAll("\\D", "").replaceAll("&", "");
                    // simCount counts every row, skipped ones included, so the progress reaches
                    // the full SIM total.
                    simCount += 1L;
                    updateExportStatus(AccountEntry.SIM.name, simName, simCount, this.totalContacts);
                    if (simName != null && simName.trim().length() != 0 && simNumber != null && simNumber.trim().length() != 0) {
                        String trimmedName = simName.trim();
                        String trimmedNumber = simNumber.trim();
                        // Rows with the same trimmed name merge into one record holding all their
                        // numbers, each labelled "SIM". simNames keeps one entry per name for
                        // sorting.
                        ContactRecord simRecord = (ContactRecord) simContacts.get(trimmedName);
                        if (simRecord == null) {
                            simRecord = new ContactRecord(true);
                            simRecord.displayName = trimmedName;
                            simNames.add(trimmedName);
                            simContacts.put(trimmedName, simRecord);
                        }
                        simRecord.phones.numbers.add(trimmedNumber);
                        simRecord.phones.labels.add("SIM");
                    }
                    simCursor.moveToNext();
                }
                // Uses String's natural order, which is case-sensitive, so names with uppercase
                // initials sort before those with lowercase initials.
                Collections.sort(simNames);
                Iterator iterator = simNames.iterator();
                int fileEntryIndex = 0;
                while (iterator.hasNext()) {
                    ContactRecord simRecord = (ContactRecord) simContacts.get(iterator.next());
                    if (this.exportTask != null && this.exportTask.isCancelled()) {
                        simCursor.close();
                        zipOutputStream.close();
                        if (rawCursor != null) {
                            rawCursor.close();
                        }
                        return;
                    }
                    // fileEntryIndex is the contact's position in the current zip and contactIndex
                    // its position across the run. Both are passed before the size check below
                    // decides which file the bytes go to.
                    byte[] bytes = contactFormatter.format(simRecord, fileEntryIndex, contactIndex);
                    long size = bytes.length;
                    // The contact first finishes the current file with its checksum and pending
                    // photos. It then gets a file holding only itself and its own checksum, and
                    // one more file is opened for what follows, so fileSize and fileEntryIndex
                    // restart at 0.
                    if (size > 10485760L) {
                        // an oversized contact gets a zip file of its own
                        writeChecksum(zipOutputStream, fileCrc, false);
                        writePendingPhotos(zipOutputStream, pendingPhotos);
                        zipOutputStream.close();
                        zipOutputStream = createZipFile(extension);
                        CRC32 entryCrc = new CRC32();
                        zipOutputStream.write(bytes);
                        entryCrc.update(bytes);
                        allCrc.update(bytes);
                        writeChecksum(zipOutputStream, entryCrc, false);
                        zipOutputStream.close();
                        zipOutputStream = createZipFile(extension);
                        fileCrc = new CRC32();
                        contactIndex++;
                        fileEntryIndex = 0;
                        fileSize = 0L;
                    } else if (fileSize + size > 10485760L) {
                        writeChecksum(zipOutputStream, fileCrc, false);
                        writePendingPhotos(zipOutputStream, pendingPhotos);
                        zipOutputStream.close();
                        zipOutputStream = createZipFile(extension);
                        fileCrc = new CRC32();
                        zipOutputStream.write(bytes);
                        fileCrc.update(bytes);
                        allCrc.update(bytes);
                        contactIndex++;
                        fileSize = size;
                        fileEntryIndex = 0;
                    } else {
                        zipOutputStream.write(bytes);
                        fileCrc.update(bytes);
                        allCrc.update(bytes);
                        fileEntryIndex++;
                        contactIndex++;
                        fileSize += size;
                    }
                }
            } catch (Throwable th) {
                th.printStackTrace();
                // The export fails rather than going on without the SIM contacts.
                simCursor.close();
                throw new IOException(th);
            }
            simCursor.close();
        } else {
            contactIndex = 0;
            fileSize = 0L;
        }
        if (rawCursor != null) {
            int contactIdColumn = rawCursor.getColumnIndex("contact_id");
            int accountNameColumn = rawCursor.getColumnIndex("account_name");
            long rawCount = 0L;
            int fileEntryIndex = 0;
            // Rows are per raw contact, but every lookup below uses contact_id, so the data read
            // is that of the whole contact.
            while (!rawCursor.isAfterLast()) {
                if (this.exportTask != null && this.exportTask.isCancelled()) {
                    rawCursor.close();
                    zipOutputStream.close();
                    return;
                }
                long contactId = rawCursor.getLong(contactIdColumn);
                String accountName = rawCursor.getString(accountNameColumn);
                String name = getContactName(contactId);
                rawCount += 1L;
                updateExportStatus(accountName, name, rawCount, this.totalContacts);
                ContactRecord record = buildContact(contactId, name);

                InputStream photo;
                String photoName;
                if (withPhotos) {
                    // DecimalFormat("000") pads to three digits, so 7 gives Photo_007, and wider
                    // numbers keep all their digits, e.g. Photo_1234.
                    photoName = "Photo_" + new DecimalFormat("000").format(this.photoIndex);
                    photo = openContactPhoto(record, contactId, name, photoName);
                    if (photo != null) {
                        this.photoIndex++;
                    }
                } else {
                    photoName = "";
                    photo = null;
                }
                byte[] bytes = contactFormatter.format(record, fileEntryIndex, contactIndex);
                int photoSize;
                if (photo == null) {
                    photoSize = 0;
                } else {
                    // available() serves as the photo's size estimate when deciding whether the
                    // contact still fits the current file.
                    photoSize = photo.available();
                }
                long size = photoSize + bytes.length;
                if (size <= 10485760L) {
                    if (fileSize + size > 10485760L) {
                        writeChecksum(zipOutputStream, fileCrc, false);
                        writePendingPhotos(zipOutputStream, pendingPhotos);
                        zipOutputStream.close();
                        zipOutputStream = createZipFile(extension);
                        fileCrc = new CRC32();
                        zipOutputStream.write(bytes);
                        fileCrc.update(bytes);
                        allCrc.update(bytes);
                        // The photo stream stays open in pendingPhotos until this file is
                        // finished, so its entry lands in the same zip as the contact's text.
                        if (photo != null) {
                            pendingPhotos.put(photoName, photo);
                        }
                        fileSize = size;
                        fileEntryIndex = 0;
                        contactIndex++;
                    } else {
                        zipOutputStream.write(bytes);
                        fileCrc.update(bytes);
                        allCrc.update(bytes);
                        if (photo != null) {
                            pendingPhotos.put(photoName, photo);
                        }
                        fileEntryIndex++;
                        contactIndex++;
                        fileSize += size;
                    }
                } else {
                    // an oversized contact gets a zip file of its own
                    writeChecksum(zipOutputStream, fileCrc, false);
                    writePendingPhotos(zipOutputStream, pendingPhotos);
                    zipOutputStream.close();
                    zipOutputStream = createZipFile(extension);
                    CRC32 entryCrc = new CRC32();
                    zipOutputStream.write(bytes);
                    entryCrc.update(bytes);
                    allCrc.update(bytes);
                    writeChecksum(zipOutputStream, entryCrc, false);
                    // Here the photo goes straight into the contact's own file, after its
                    // checksum, instead of waiting in pendingPhotos.
                    if (photo != null) {
                        writePhoto(zipOutputStream, photoName, photo);
                    }
                    zipOutputStream.close();
                    zipOutputStream = createZipFile(extension);
                    contactIndex++;
                    fileCrc = new CRC32();
                    fileEntryIndex = 0;
                    fileSize = 0L;
                }
                rawCursor.moveToNext();
            }
            rawCursor.close();
        }
        // An empty last file, left by the initial createZipFile or by the file opened after an
        // oversized contact, is dropped from the list so it is neither counted nor shared. Its
        // stream is still finished and closed below.
        if (fileSize == 0L) {
            this.exportFiles.removeLast();
        }
        this.fileCount = this.exportFiles.size();
        writeChecksum(zipOutputStream, fileCrc, false);
        writePendingPhotos(zipOutputStream, pendingPhotos);
        // The run-wide checksum goes into the last file only when the run produced more than one
        // file.
        if (this.fileCount > 1) {
            writeChecksum(zipOutputStream, allCrc, true);
        }
        zipOutputStream.close();
        // Posted to the main thread because onExportFinished shows toasts and starts the email
        // activity.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onExportFinished();
            }
        });
        if (rawCursor != null) {
            rawCursor.close();
        }
    }

    /**
     * Keeps every email row in provider order. data1 is the address, data2 the type, data3 the
     * custom label and data4 the display name.
     */
    public final void fillEmails(ContactRecord contactRecord, long contactId, String name) {
        Uri uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
        Cursor queryContactData = queryContactData(uri, contactId);
        if (queryContactData == null) {
            logDebug("Email cursor is null for " + name);
            return;
        }
        if (queryContactData.moveToFirst()) {
            int addressColumn = queryContactData.getColumnIndex("data1");
            int displayNameColumn = queryContactData.getColumnIndex("data4");
            int typeColumn = queryContactData.getColumnIndex("data2");
            int labelColumn = queryContactData.getColumnIndex("data3");
            while (!queryContactData.isAfterLast()) {
                ContactRecord.Email email = new ContactRecord.Email();
                email.address = queryContactData.getString(addressColumn);
                email.displayName = queryContactData.getString(displayNameColumn);
                email.type = queryContactData.getInt(typeColumn);
                email.label = queryContactData.getString(labelColumn);
                contactRecord.emails.add(email);
                queryContactData.moveToNext();
            }
        } else {
            logDebug("No email addresses for " + name);
        }
        queryContactData.close();
    }

    /**
     * Reads event rows by the event MIME type. data1 holds the date text and data2 the type, and
     * the platform label for that type is looked up for every row.
     */
    public final void fillEvents(ContactRecord contactRecord, long contactId, String name) {
        Cursor queryDataRows = queryDataRows(contactId, "vnd.android.cursor.item/contact_event");
        if (queryDataRows == null) {
            logDebug("Event cursor is null for " + name);
            return;
        }
        if (queryDataRows.moveToFirst()) {
            int dateColumn = queryDataRows.getColumnIndex("data1");
            int typeColumn = queryDataRows.getColumnIndex("data2");
            while (!queryDataRows.isAfterLast()) {
                int type = queryDataRows.getInt(typeColumn);
                String label = getString(ContactsContract.CommonDataKinds.Event.getTypeResource(type));
                String string = queryDataRows.getString(dateColumn);
                // Type 3 is a birthday and type 1 an anniversary, and a later row of either replaces
                // an earlier one. Other events keep their date with the platform's label for their
                // type.
                if (type == Event.TYPE_BIRTHDAY) {
                    contactRecord.birthday = string;
                } else if (type == Event.TYPE_ANNIVERSARY) {
                    contactRecord.anniversary = string;
                } else {
                    contactRecord.eventDates.add(string);
                    contactRecord.eventLabels.add(label);
                }
                queryDataRows.moveToNext();
            }
        } else {
            logDebug("No events for " + name);
        }
        queryDataRows.close();
    }

    /**
     * Joins all non-empty note rows with newlines in row order, so rows "a", "" and "b" give
     * "a\nb". Null or empty rows are skipped.
     */
    public final void fillNotes(ContactRecord contactRecord, long contactId, String name) {
        Cursor queryDataRows = queryDataRows(contactId, "vnd.android.cursor.item/note");
        if (queryDataRows == null) {
            logDebug("Note cursor is null for " + name);
            return;
        }
        if (queryDataRows.moveToFirst()) {
            int noteColumn = queryDataRows.getColumnIndex("data1");
            while (!queryDataRows.isAfterLast()) {
                String string = queryDataRows.getString(noteColumn);
                if (string != null && string.length() > 0) {
                    String note = contactRecord.note;
                    if (note != null && note.length() != 0) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(contactRecord.note);
                        sb.append("\n");
                        contactRecord.note = sb.toString();
                        string = contactRecord.note + string;
                    }
                    contactRecord.note = string;
                }
                queryDataRows.moveToNext();
            }
        } else {
            logDebug("No notes for " + name);
        }
        queryDataRows.close();
    }

    /**
     * The first work-type row becomes workOrganization, and every other row, later work rows
     * included, goes to organizations. Columns: data1 company, data4 title, data5 department,
     * data6 job description, data9 office location.
     */
    public final void fillOrganizations(ContactRecord contactRecord, long contactId, String name) {
        Cursor queryDataRows = queryDataRows(contactId, "vnd.android.cursor.item/organization");
        if (queryDataRows == null) {
            logDebug("Organization cursor is null for " + name);
            return;
        }
        if (queryDataRows.moveToFirst()) {
            int typeColumn = queryDataRows.getColumnIndex("data2");
            int companyColumn = queryDataRows.getColumnIndex("data1");
            int titleColumn = queryDataRows.getColumnIndex("data4");
            int departmentColumn = queryDataRows.getColumnIndex("data5");
            int jobDescriptionColumn = queryDataRows.getColumnIndex("data6");
            int officeLocationColumn = queryDataRows.getColumnIndex("data9");
            while (!queryDataRows.isAfterLast()) {
                ContactRecord.Organization organization = new ContactRecord.Organization();
                organization.company = queryDataRows.getString(companyColumn);
                organization.title = queryDataRows.getString(titleColumn);
                organization.department = queryDataRows.getString(departmentColumn);
                organization.jobDescription = queryDataRows.getString(jobDescriptionColumn);
                organization.officeLocation = queryDataRows.getString(officeLocationColumn);
                if (queryDataRows.getInt(typeColumn) == Organization.TYPE_WORK && contactRecord.workOrganization == null) {
                    contactRecord.workOrganization = organization;
                } else {
                    contactRecord.organizations.add(organization);
                }
                queryDataRows.moveToNext();
            }
        } else {
            logDebug("No organizations for " + name);
        }
        queryDataRows.close();
    }

    /**
     * Reads the number (data1), the type (data2) and the custom label (data3) of each phone row.
     */
    public final void fillPhones(ContactRecord contactRecord, long contactId, String name) {
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        Cursor queryContactData = queryContactData(uri, contactId);
        if (queryContactData == null) {
            logDebug("Phone cursor is null for " + name);
            return;
        }
        if (queryContactData.moveToFirst()) {
            int numberColumn = queryContactData.getColumnIndex("data1");
            int typeColumn = queryContactData.getColumnIndex("data2");
            int labelColumn = queryContactData.getColumnIndex("data3");
            while (!queryContactData.isAfterLast()) {
                String string = queryContactData.getString(numberColumn);
                int type = queryContactData.getInt(typeColumn);
                String label = queryContactData.getString(labelColumn);
                // the first number of each type gets its own slot, the rest are listed with their labels
                if (type == Phone.TYPE_ASSISTANT && contactRecord.phones.assistant == null) {
                    contactRecord.phones.assistant = string;
                } else if (type == Phone.TYPE_CALLBACK && contactRecord.phones.callback == null) {
                    contactRecord.phones.callback = string;
                } else if (type == Phone.TYPE_CAR && contactRecord.phones.car == null) {
                    contactRecord.phones.car = string;
                } else if (type == Phone.TYPE_COMPANY_MAIN && contactRecord.phones.companyMain == null) {
                    contactRecord.phones.companyMain = string;
                } else if (type == Phone.TYPE_FAX_HOME && contactRecord.phones.homeFax == null) {
                    contactRecord.phones.homeFax = string;
                } else if (type == Phone.TYPE_FAX_WORK && contactRecord.phones.workFax == null) {
                    contactRecord.phones.workFax = string;
                } else if (type == Phone.TYPE_HOME && contactRecord.phones.home == null) {
                    contactRecord.phones.home = string;
                } else if (type == Phone.TYPE_HOME && contactRecord.phones.secondHome == null) {
                    contactRecord.phones.secondHome = string;
                } else if (type == Phone.TYPE_ISDN && contactRecord.phones.isdn == null) {
                    contactRecord.phones.isdn = string;
                } else if (type == Phone.TYPE_MAIN && contactRecord.phones.main == null) {
                    contactRecord.phones.main = string;
                } else if (type == Phone.TYPE_MMS && contactRecord.phones.mms == null) {
                    contactRecord.phones.mms = string;
                } else if (type == Phone.TYPE_MOBILE && contactRecord.phones.mobile == null) {
                    contactRecord.phones.mobile = string;
                } else if (type == Phone.TYPE_OTHER && contactRecord.phones.other == null) {
                    contactRecord.phones.other = string;
                } else if (type == Phone.TYPE_OTHER_FAX && contactRecord.phones.otherFax == null) {
                    contactRecord.phones.otherFax = string;
                } else if (type == Phone.TYPE_PAGER && contactRecord.phones.pager == null) {
                    contactRecord.phones.pager = string;
                } else if (type == Phone.TYPE_RADIO && contactRecord.phones.radio == null) {
                    contactRecord.phones.radio = string;
                } else if (type == Phone.TYPE_TELEX && contactRecord.phones.telex == null) {
                    contactRecord.phones.telex = string;
                } else if (type == Phone.TYPE_TTY_TDD && contactRecord.phones.ttyTdd == null) {
                    contactRecord.phones.ttyTdd = string;
                } else if (type == Phone.TYPE_WORK && contactRecord.phones.work == null) {
                    contactRecord.phones.work = string;
                } else if (type == Phone.TYPE_WORK_MOBILE && contactRecord.phones.workMobile == null) {
                    contactRecord.phones.workMobile = string;
                } else if (type != Phone.TYPE_WORK_PAGER || contactRecord.phones.workPager != null) {
                    contactRecord.phones.labels.add(label);
                    contactRecord.phones.numbers.add(string);
                } else {
                    contactRecord.phones.workPager = string;
                }
                queryContactData.moveToNext();
            }
        } else {
            logDebug("No phone numbers for " + name);
        }
        queryContactData.close();
    }

    // Reads the structured name parts
    public final void fillNames(ContactRecord contactRecord, long contactId, String name) {
        Uri uri = ContactsContract.Data.CONTENT_URI;
        String[] selectionArgs = {Long.toString(contactId), "vnd.android.cursor.item/name"};
        // If several name rows exist, the last one wins. The columns are data2 given, data3
        // family, data4 prefix, data5 middle and data6 suffix.
        Cursor query = getActivity().getContentResolver().query(uri, null, "contact_id=? AND mimetype=?", selectionArgs, null);
        while (query.moveToNext()) {
            contactRecord.prefix = query.getString(query.getColumnIndex("data4"));
            contactRecord.givenName = query.getString(query.getColumnIndex("data2"));
            contactRecord.familyName = query.getString(query.getColumnIndex("data3"));
            contactRecord.middleName = query.getString(query.getColumnIndex("data5"));
            contactRecord.suffix = query.getString(query.getColumnIndex("data6"));
        }
        query.close();
    }

    /**
     * Adds every website row in provider order; data1 holds the URL.
     */
    public final void fillWebsites(ContactRecord contactRecord, long contactId, String name) {
        Cursor queryDataRows = queryDataRows(contactId, "vnd.android.cursor.item/website");
        if (queryDataRows == null) {
            logDebug("Website cursor is null for " + name);
            return;
        }
        if (queryDataRows.moveToFirst()) {
            int urlColumn = queryDataRows.getColumnIndex("data1");
            while (!queryDataRows.isAfterLast()) {
                contactRecord.websites.add(queryDataRows.getString(urlColumn));
                queryDataRows.moveToNext();
            }
        } else {
            logDebug("No websites for " + name);
        }
        queryDataRows.close();
    }

    /**
     * Entry 0 is always the default choice with a null account. It is followed by the sources in
     * the iteration order of DuplicateContactsHomeFragment.contactSources, and both the preference
     * entries and the change listener index into this order.
     */
    public final ArrayList buildAccountList() {
        ArrayList accountList = new ArrayList();
        accountList.add(new ContactSource(getActivity(), getString(R.string.default_account), null));
        for (ContactSource contactSource : (Collection<ContactSource>) DuplicateContactsHomeFragment.contactSources.values()) {
            accountList.add(contactSource);
            String account = selectedAccount;
            if (account != null) {
                account.equals(ContactSource.getAccountName(contactSource));
            }
        }
        return accountList;
    }

    /**
     * Runs exportContacts on a background thread and mirrors its progress in the views passed in
     * and in notification 987654. updateExportStatus calls publish from the export thread, and
     * AsyncTask delivers those values to onProgressUpdate on the main thread. onPreExecute must
     * run first, because it builds the notification that showProgress and showCompletion update.
     */
    public class ExportTask extends AsyncTask {
        public Context context;
        public ArrayList accounts;
        public TextView statusView;
        public ProgressBar progressBar;
        public TextView countView;
        public MaterialButton actionButton;
        public NotificationManager notificationManager;
        public NotificationCompat.Builder notificationBuilder;
        public Dialog progressDialog;
        public String taskTag = "AsyncBackupAllContacts";

        public ExportTask(Context context, ArrayList accounts, TextView statusView, ProgressBar progressBar, TextView countView, MaterialButton actionButton) {
            this.context = context;
            this.accounts = accounts;
            this.statusView = statusView;
            this.progressBar = progressBar;
            this.countView = countView;
            this.actionButton = actionButton;
            // The maximum of 100 matches the whole-number percentages from updateExportStatus.
            progressBar.setMax(100);
        }

        /**
         * publishProgress is protected, so this wrapper lets the enclosing fragment publish from
         * exportContacts.
         */
        public void publish(String... values) {
            publishProgress(values);
        }

        // values: percent, total, status text, current
        public void showProgress(String... values) {
            super.onProgressUpdate(values);
            // With values "14", "250", s and "37", the count view shows 37/250, the bar shows 14,
            // and the notification reads "37/250 s".
            String text = values[3] + "/" + values[1] + " " + values[2];
            this.progressBar.setProgress(Integer.valueOf(values[0]));
            this.countView.setText(values[3] + "/" + values[1]);
            this.statusView.setText(values[2]);
            this.notificationBuilder.setProgress(100, Integer.valueOf(values[0]), false);
            this.notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
            this.notificationBuilder.setContentText(text);
            // Reusing the same id replaces the previous notification instead of adding another,
            // and setOnlyAlertOnce keeps the updates silent.
            this.notificationManager.notify(987654, this.notificationBuilder.build());
        }

        /**
         * Runs on the main thread after a completed or failed export. For a cancelled task,
         * AsyncTask calls onCancelled instead of onPostExecute.
         */
        public void showCompletion(String result) {
            super.onPostExecute(result);
            // totalContacts is shown as both the done count and the total. A null result is a
            // failed export, and its button starts a new one.
            String done = this.context.getString(result == null ? R.string.status_error_generic : R.string.export_complete);
            String text = String.valueOf(totalContacts) + "/" + String.valueOf(totalContacts) + " " + done;
            this.statusView.setText(done);
            this.actionButton.setText(this.context.getString(result == null ? R.string.export_button : R.string.send_button));
            this.countView.setText(String.valueOf(totalContacts) + "/" + String.valueOf(totalContacts));
            this.notificationBuilder.setProgress(100, 100, false);
            this.notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
            this.notificationBuilder.setContentText(text);
            this.notificationManager.notify(987654, this.notificationBuilder.build());
            // The progress dialog shown in onPreExecute is dismissed last, after the final texts
            // are set.
            DialogUtil.dismiss(this.progressDialog);
        }

        public String exportInBackground(String... params) {
            // params[0] is the format string from onExportClick, parsed to the int that
            // exportContacts checks for 1.
            int format = Integer.valueOf(params[0]);
            try {
                // Photos are always included here. An IOException is logged, and onPostExecute
                // then shows the export as failed.
                exportContacts(this.accounts, format, true);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            // Any non-null value marks success; showCompletion and onExportClick only check for
            // null.
            return "this string is passed to onPostExecute";
        }

        /**
         * Creates the silent "Export Contacts" channel on Android O and later, where notifications
         * need a channel. It then posts the first notification, which opens MainActivity when
         * tapped.
         */
        public final void showStartNotification(Context context) {
            Intent intent = new Intent(context, MainActivity.class);
            this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("Export Contacts", context.getString(R.string.export_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription(context.getString(R.string.export_channel_description));
                notificationChannel.setSound(null, null);
                this.notificationManager.createNotificationChannel(notificationChannel);
            }
            this.notificationBuilder = new NotificationCompat.Builder(context, "Export Contacts").setContentTitle(context.getString(R.string.export_notification_title)).setSmallIcon(R.drawable.ic_notification).setAutoCancel(true).setOnlyAlertOnce(true).setContentIntent(AppUtils.createPendingIntent(context, 0, intent));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                this.notificationBuilder.setPriority(3);
            }
            this.notificationManager.notify(987654, this.notificationBuilder.build());
        }

        @Override
        public Object doInBackground(Object[] params) {
            // onExportClick passes a String[] to executeOnExecutor, so casting the varargs array
            // holds.
            return exportInBackground((String[]) params);
        }

        @Override
        public void onProgressUpdate(Object[] values) {
            showProgress((String[]) values);
        }

        @Override
        public void onPostExecute(Object result) {
            // A null result from exportInBackground reaches showCompletion as the failure case.
            showCompletion((String) result);
        }

        @Override
        public void onPreExecute() {
            // Runs on the main thread before the background work: the button becomes the cancel
            // button, a progress dialog appears, and the notification is created.
            super.onPreExecute();
            this.actionButton.setText(this.context.getString(R.string.cancel_button));
            this.progressDialog = DialogUtil.showProgress(this.context, null, false);
            showStartNotification(this.context);
        }
    }
}
