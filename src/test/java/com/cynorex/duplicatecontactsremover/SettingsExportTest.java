/*
 * Drives the settings screen's export button over the seeded phonebook and checks what it
 * produces. That is a zip in the app's documents folder holding a CSV or text file and a CRC32
 * checksum, or a .vcf backup. The tests also check the count, status text and notification shown,
 * and the send intent that follows. open() must run first in every test: it stores the address and
 * export format (0 vCard backup, 1 CSV, 2 text, as used here) before the activity is built. An
 * export runs only when Seed.finishTasks drains the paused executor, so a test can tap twice while
 * the first task still waits.
 */
package com.cynorex.duplicatecontactsremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;

import app.ads.core.ContactExportTask;
import app.ads.core.ContactSource;

import com.cynorex.duplicatecontact.contactmerger.R;
import com.cynorex.duplicatecontactsremover.activities.MainActivity;
import com.cynorex.duplicatecontactsremover.fragments.SettingsListPrefs;
import com.google.android.material.button.MaterialButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class SettingsExportTest {
    Application app;
    MainActivity activity;
    SettingsListPrefs settings;
    MaterialButton button;

    void open(String email, String format) throws Exception {
        app = Seed.contacts();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("emailAddress", email)
                .putString("exportFormat", format).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tasks the activity starts while launching run now, so a later finishTasks drains only
        // what a tap queued.
        Seed.finishTasks();
        activity.show(activity.settingsFragment);
        settings = activity.settingsFragment;
        button = activity.findViewById(R.id.export_button);
    }

    File[] documents(String ending) {
        // Order of the returned files is whatever the file system gives, so tests take index 0
        // only where one match is expected.
        return app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).listFiles((dir, name) -> name.endsWith(ending));
    }

    /**
     * Reads every entry fully into memory keyed by its name, so tests can compare exact bytes, as
     * the checksum test does.
     */
    public static HashMap<String, byte[]> zipEntries(File file) throws Exception {
        HashMap<String, byte[]> entries = new HashMap<>();
        try (ZipFile zip = new ZipFile(file)) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                try (InputStream in = zip.getInputStream(entry)) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    in.transferTo(out);
                    entries.put(entry.getName(), out.toByteArray());
                }
            }
        }
        return entries;
    }

    String csv() throws Exception {
        File zip = documents(".zip")[0];
        // The CSV entry is named after the zip plus .csv: a zip named x.zip holds x.zip.csv.
        return new String(zipEntries(zip).get(zip.getName() + ".csv"), "UTF-8");
    }

    Notification notification() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the notification posted with id 987654 and gives null when none was posted.
        return shadowOf(notifications).getNotification(987654);
    }

    Uri sentStream() {
        // Each call consumes the next started intent, so two sends need two calls.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        return intent.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @After
    public void resetTheme() {
        Seed.resetTheme();
    }

    @Test
    public void preferencesApplyTheThemeStoreTheAccountAndExportNeedsAnAddress() throws Exception {
        open("", "1");
        Preference theme = settings.findPreference("themePref");
        // callChangeListener runs the preference's listener without storing the value, which is
        // enough to apply the mode.
        theme.callChangeListener("light");
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());

        Preference account = settings.findPreference(SettingsListPrefs.PREF_ACCOUNTS);
        // Choosing entry 1 stores that account's name under PREFACCOUNTSAVE1 in the activity's
        // private preferences, and the assertion reads the expected name back through
        // buildAccountList.
        account.callChangeListener("1");
        assertEquals(ContactSource.getAccountName((ContactSource) settings.buildAccountList().get(1)),
                activity.getPreferences(Context.MODE_PRIVATE).getString("PREFACCOUNTSAVE1", null));

        // With an empty address the tap shows a toast and never creates an export task.
        button.performClick();
        Seed.finishTasks();
        assertEquals(app.getString(R.string.no_email_address), ShadowToast.getTextOfLatestToast());
        assertNull(settings.exportTask);
    }

    @Test
    public void csvExportWritesAZipWithItsChecksumAndSendsIt() throws Exception {
        open("me@example.com", "1");
        button.performClick();
        Seed.finishTasks();

        File[] zips = documents(".zip");
        assertEquals(1, zips.length);
        HashMap<String, byte[]> entries = zipEntries(zips[0]);
        byte[] csv = entries.get(zips[0].getName() + ".csv");
        String[] lines = new String(csv, "UTF-8").split("\r\n");
        // Seven lines: the header plus six contacts, matching the 6/6 count checked below, with
        // lines ending in CRLF.
        assertEquals(7, lines.length);
        assertTrue(lines[0].startsWith("\"Name\",\"Prefix\""));
        CRC32 crc = new CRC32();
        crc.update(csv);
        // The checksum entry holds the CSV's CRC32 as lowercase hex without leading zeros, which
        // is the form Long.toHexString gives.
        assertEquals(Long.toHexString(crc.getValue()), new String(entries.get("checksum_crc32.txt"), "UTF-8"));

        assertEquals("6/6", ((TextView) activity.findViewById(R.id.export_count)).getText().toString());
        assertEquals("6/6 Export complete", notification().extras.getString("android.text"));
        assertTrue(sentStream().getPath().endsWith(zips[0].getName()));

        // Without another finishTasks, this tap sends the finished zip again instead of starting a
        // new export.
        button.performClick();
        assertTrue(sentStream().getPath().endsWith(zips[0].getName()));
    }

    @Test
    public void aTapWhileTheExportRunsCancelsIt() throws Exception {
        open("me@example.com", "1");
        button.performClick();
        // The second tap comes while the first task is still queued, so it cancels the task before
        // it runs.
        button.performClick();
        Seed.finishTasks();

        assertTrue(settings.exportTask.isCancelled());
        assertEquals(app.getString(R.string.export_button), button.getText().toString());
        // A cancelled export starts no send intent.
        assertNull(shadowOf(activity).getNextStartedActivity());

        button.performClick();
        Seed.finishTasks();
        // The third tap creates a new task that finishes normally, leaving the old cancelled one
        // behind.
        assertFalse(settings.exportTask.isCancelled());
        assertEquals(7, csv().split("\r\n").length);
        assertTrue(sentStream().getPath().endsWith(documents(".zip")[0].getName()));
    }

    @Test
    public void simEntriesAfterOneWithoutANameAreExported() throws Exception {
        open("me@example.com", "1");
        // The first SIM entry has a null name. The expected row shows the second exported with its
        // pipe removed, as SimFriend.
        Seed.sim(null, "555-0400", "Sim|Friend", "555-0500");
        button.performClick();
        Seed.finishTasks();

        // A CSV row starts right after a CRLF with the quoted name.
        assertTrue(csv().contains("\r\n\"SimFriend\","));
    }

    @Test
    public void textExportWritesLabelledRecords() throws Exception {
        open("me@example.com", "2");
        button.performClick();
        Seed.finishTasks();

        File zip = documents(".zip")[0];
        String text = new String(zipEntries(zip).get(zip.getName() + ".txt"), "UTF-8");
        // Each field is a labelled CRLF line. The seed gives a contact's first number type 2,
        // which the export labels Mobile.
        assertTrue(text.contains("Name: Carol Diaz\r\nMobile: 555-0300\r\n"));
    }

    @Test
    public void vcfBackupWritesEveryPhoneContactAndTheNextTapSendsIt() throws Exception {
        open("me@example.com", "0");
        button.performClick();
        Seed.finishTasks();

        File[] backups = documents(".vcf");
        assertEquals(1, backups.length);
        assertTrue(backups[0].getName().startsWith("Backup_"));
        String vcf = new String(Files.readAllBytes(backups[0].toPath()), "UTF-8");
        // Split keeps the empty piece before a leading BEGIN:VCARD, so there is one piece more
        // than there are cards: 8 pieces means 7 vCards.
        assertEquals(7, vcf.split("BEGIN:VCARD").length - 1);
        // The finished backup's notification is no longer marked ongoing, so it can be dismissed.
        assertEquals(0, notification().flags & Notification.FLAG_ONGOING_EVENT);

        // With the backup in place, the next tap sends that file instead of writing another.
        button.performClick();
        assertTrue(sentStream().getPath().endsWith(backups[0].getName()));
    }

    @Test
    public void vcfBackupOfAnEmptyPhonebookSaysItFailedAndTheNextTapTriesAgain() throws Exception {
        open("me@example.com", "0");
        // A null selection deletes every raw contact, leaving the phonebook empty before the
        // backup runs.
        app.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
        button.performClick();
        Seed.finishTasks();

        assertEquals(app.getString(R.string.status_error_generic), ((TextView) activity.findViewById(R.id.export_status)).getText().toString());
        assertTrue(notification().extras.getString("android.text").endsWith(app.getString(R.string.status_error_generic)));
        assertEquals(app.getString(R.string.export_button), button.getText().toString());

        // The failed task is kept so the test can check that the next tap builds a new task rather
        // than sending anything.
        ContactExportTask failed = settings.backupTask;
        button.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotSame(failed, settings.backupTask);
    }
}
