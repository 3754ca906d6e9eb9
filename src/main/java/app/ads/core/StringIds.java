package app.ads.core;

import com.cynorex.duplicatecontact.contactmerger.R;

/**
 * Names for the app's strings. Where two names mean one string, both point at it.
 */
public class StringIds {
    public static final int ok = R.string.ok;
    public static final int deleting = R.string.deleting;
    public static final int contacts = R.string.contacts;
    public static final int deleted = R.string.deleted;
    public static final int backup_saved_to = R.string.backup_saved_to;
    public static final int done_title = R.string.done_title;
    public static final int error_title = R.string.error_title;
    public static final int delete_failed = R.string.delete_failed;
    public static final int recoverInfo = R.string.recover_info;
    public static final int backupMail = R.string.backup_mail;
    public static final int some_error_has_come = R.string.some_error_has_come;
    public static final int accountsLoaded = R.string.accounts_loaded;
    public static final int defaultAccount = R.string.default_account;
    public static final int unnamedAccount = R.string.unnamed_account;
    public static final int emailSubject = R.string.email_subject;
    public static final int emailSubjectMultiple = R.string.email_subject_multiple;
    public static final int emailBody = R.string.email_body;
    public static final int noEmailClient = R.string.no_email_client;
    public static final int nothingExported = R.string.nothing_exported;
    public static final int exportStatus = R.string.export_status;
    public static final int exportComplete = R.string.export_complete;
    public static final int export_complete = R.string.export_complete;
    public static final int sendButton = R.string.send_button;
    public static final int export_done_button = R.string.send_button;
    public static final int cancelButton = R.string.cancel_button;
    public static final int exportButton = R.string.export_button;
    public static final int export_running_button = R.string.export_running_button;
    public static final int exportChannelName = R.string.export_channel_name;
    public static final int export_channel_name = R.string.export_channel_name;
    public static final int exportChannelDescription = R.string.export_channel_description;
    public static final int export_channel_description = R.string.export_channel_description;
    public static final int exportNotificationTitle = R.string.export_notification_title;
    public static final int export_notification_title = R.string.export_notification_title;
    public static final int exportFileName = R.string.export_file_name;
    public static final int exportFileNameMultiple = R.string.export_file_name_multiple;
    public static final int noAccountSelected = R.string.no_account_selected;
    public static final int noEmailAddress = R.string.no_email_address;
    public static final int noRawContacts = R.string.no_raw_contacts;
    public static final int noContactsToExport = R.string.no_contacts_to_export;
    public static final int export_error = R.string.export_error;
    public static final int exportFailed = R.string.status_error_generic;
    public static final int noVcardViewer = R.string.no_vcard_viewer;
    public static final int exporting_contact_format = R.string.exporting_contact_format;
}
