/*
 * Sets up the application for each test, and tests must call contacts() before building an
 * activity. It clears cached FileProvider folders, queues AsyncTask work on a new paused executor
 * and fills an in-memory contacts provider from the seed file. It then registers the accounts the
 * seed names. sim() adds a SIM phonebook under the icc authority, and finishTasks() drains the
 * queued work together with the main looper. resetTheme() undoes static AppCompat state that
 * otherwise carries from one test into the next in the same process.
 */
package com.cynorex.duplicatecontactsremover;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Map;

import standin.ContactsProvider;

/**
 * Registers the contacts stand-in, seeds it from stubs/contacts.txt, adds the seed's accounts to
 * the account manager and grants the app its permissions, as a user who installed it would.
 * Background tasks wait in {@link #tasks} until {@link #finishTasks()} runs them.
 */
public class Seed {
    /**
     * Each call to contacts() replaces this executor, so it holds only the current test's work; it
     * is null until the first call.
     */
    public static PausedExecutorService tasks;

    public static Application contacts() throws IOException {
        // The overload that takes a provider lets a test pass one of its own; this one seeds a new
        // provider.
        return contacts(new ContactsProvider());
    }

    public static Application contacts(ContactsProvider provider) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // FileProvider keeps the folders of the first test that used it; each test has its own.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        tasks = new PausedExecutorService();
        // Set before any activity is built, so tasks it starts while launching also wait in the
        // queue.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        // The tables have to exist before the seed rows are inserted below, so onCreate runs here.
        provider.onCreate();
        ShadowContentResolver.registerProviderInternal(ContactsProvider.AUTHORITY, provider);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS);
        // The path is relative to the working directory, so the tests must run from the folder
        // that holds stubs.
        try (InputStream in = new FileInputStream("stubs/contacts.txt")) {
            for (Account account : ContactsProvider.seed(app.getContentResolver(), in)) {
                shadowOf(AccountManager.get(app)).addAuthenticator(account.type);
                shadowOf(AccountManager.get(app)).addAccount(account);
            }
        }
        return app;
    }

    /** A SIM phonebook (content://icc/adn) that holds the given names and numbers, in pairs. */
    public static void sim(String... namesAndNumbers) {
        // Every query, whatever its URI, projection, selection or sort order, returns all pairs in
        // the columns name and number.
        ShadowContentResolver.registerProviderInternal("icc", new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"name", "number"});
                // Arguments are read two at a time, so their count must be even: with an odd count
                // the last name has no number and the loop throws. A null name becomes a null
                // cell.
                for (int i = 0; i < namesAndNumbers.length; i += 2) {
                    cursor.addRow(new Object[]{namesAndNumbers[i], namesAndNumbers[i + 1]});
                }
                return cursor;
            }

            public String getType(Uri uri) {
                return null;
            }

            // Writes change nothing: insert gives null, and delete and update report zero rows.
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    public static void finishTasks() {
        // A finished task may post to the main looper, and work run there may queue new tasks, so
        // the loop repeats until a pass leaves nothing queued.
        do {
            tasks.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        } while (tasks.hasQueuedTasks());
    }

    /**
     * For a test that changed the theme: the next test's application starts from the default
     * night mode, with no activity of this test left to recreate.
     */
    public static void resetTheme() {
        // The field is written directly, not through setDefaultNightMode, so no mode is applied to
        // the activities still registered.
        ReflectionHelpers.setStaticField(AppCompatDelegate.class, "sDefaultNightMode", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        ReflectionHelpers.<Collection<?>>getStaticField(AppCompatDelegate.class, "sActivityDelegates").clear();
    }
}
