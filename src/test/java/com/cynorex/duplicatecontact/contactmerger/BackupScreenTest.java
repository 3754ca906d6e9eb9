/*
 * Drives the backup screen through its account dialog and its export and import actions. Each
 * export waits for a chooser, unwraps the email intent inside it, and then opens the zip named in
 * the email to check its entries. The checks run on seeded contacts and SIM entries in CSV and
 * text formats.
 */
package com.cynorex.duplicatecontact.contactmerger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynorex.duplicatecontact.contactmerger.backup.MainActivity;
import com.cynorex.duplicatecontact.contactmerger.they.RecoverActivity;
import com.cynorex.duplicatecontactsremover.Seed;
import com.cynorex.duplicatecontactsremover.SettingsExportTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.HashMap;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;

@RunWith(RobolectricTestRunner.class)
public class BackupScreenTest {
    MainActivity activity;

    /**
     * Polls every 10 ms for up to 500 rounds, about five seconds, draining the main looper between
     * checks so background work can post its results. It fails if the condition never becomes
     * true.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        boolean finished = done.getAsBoolean();
        for (int i = 0; i < 500 && !finished; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            finished = done.getAsBoolean();
        }
        assertTrue(finished);
    }

    String status() {
        return ((TextView) activity.findViewById(R.id.status)).getText().toString();
    }

    void open() throws InterruptedException {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the export action to become enabled before any test clicks it.
        await(() -> activity.findViewById(R.id.action_export).isEnabled());
    }

    /** Ticks the accounts from the given position on and returns the dialog's list. */
    ListView chooseAccounts(int first) {
        activity.findViewById(R.id.action_select_accounts).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView accounts = dialog.getListView();
        // Each item click toggles that entry. Starting at 1 leaves the first entry, SIM in the
        // seeded data, unticked.
        for (int i = first; i < accounts.getAdapter().getCount(); i++) {
            accounts.performItemClick(accounts.getAdapter().getView(i, null, accounts), i, i);
        }
        dialog.dismiss();
        return accounts;
    }

    /** Exports to the address and returns the email that the chooser offers. */
    Intent export(String address) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.address)).setText(address);
        activity.findViewById(R.id.action_export).performClick();
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it found, because a lambda cannot
        // assign to a local variable.
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        // The chooser carries the actual email intent in EXTRA_INTENT.
        return started[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void exportsTheChosenAccountsAsACsvZipAndEmailsIt() throws Exception {
        Seed.contacts();
        open();

        // With no account ticked, export only sets an error status.
        activity.findViewById(R.id.action_export).performClick();
        assertEquals(activity.getString(R.string.status_error_no_accounts), status());

        ListView accounts = chooseAccounts(1);
        assertEquals("SIM", accounts.getAdapter().getItem(0).toString());
        assertEquals(4, accounts.getAdapter().getCount());

        activity.findViewById(R.id.action_export).performClick();
        assertEquals(activity.getString(R.string.status_error_no_destination), status());

        // Once accounts are ticked and an address is given, export goes on to start the chooser.
        Intent email = export("me@example.com");
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Contacts export "));
        String name = ((Uri) email.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment();
        // The zip sits in the cache directory under the streamed file's name, and the CSV entry
        // inside it has the same base name.
        HashMap<String, byte[]> entries = SettingsExportTest.zipEntries(new File(activity.getCacheDir(), name));
        byte[] csv = entries.get(name.replace(".zip", ".csv"));
        assertEquals(7, new String(csv, "UTF-8").split("\r\n").length);
        CRC32 crc = new CRC32();
        crc.update(csv);
        // The checksum entry holds the CRC32 of the CSV bytes as Long.toHexString renders it:
        // lower-case hex without leading zeros.
        assertEquals(Long.toHexString(crc.getValue()), new String(entries.get("checksum_crc32.txt"), "UTF-8"));

        activity.findViewById(R.id.action_import).performClick();
        assertEquals(RecoverActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void textFormatWritesLabelledRecordsAndSimNamesLoseTheirPipes() throws Exception {
        Seed.contacts();
        // Adds SIM entries, one of whose names has a pipe in it.
        Seed.sim(null, "555-0400", "Sim|Friend", "555-0500");
        open();
        // Starting at 0 ticks every account, SIM included.
        chooseAccounts(0);
        activity.findViewById(R.id.radioButtonText).performClick();

        String name = ((Uri) export("me@example.com").getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment();
        byte[] text = SettingsExportTest.zipEntries(new File(activity.getCacheDir(), name)).get(name.replace(".zip", ".txt"));
        // The SIM contact is written first, and its name loses the pipe.
        assertTrue(new String(text, "UTF-8").startsWith("Name: SimFriend\r\n"));
        assertTrue(new String(text, "UTF-8").contains("Name: Carol Diaz\r\nMobile: 555-0300\r\n"));
    }
}
