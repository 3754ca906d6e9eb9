package com.cynorex.duplicatecontactsremover;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import standin.ContactsProvider;

/**
 * Registers the contacts stand-in, seeds it from stubs/contacts.txt, adds the seed's accounts to
 * the account manager and grants the app its permissions, as a user who installed it would.
 */
public class Seed {

    public static Application contacts() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsProvider.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS);
        try (InputStream in = new FileInputStream("stubs/contacts.txt")) {
            for (Account account : ContactsProvider.seed(app.getContentResolver(), in)) {
                shadowOf(AccountManager.get(app)).addAuthenticator(account.type);
                shadowOf(AccountManager.get(app)).addAccount(account);
            }
        }
        return app;
    }
}
