/*
 * Returns the name of the first account of type "com.google" that AccountManager reports on the
 * device, or null when the device has none.
 */
package com.daltara.app.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class AccountHelper {
    private static Account findGoogleAccount(AccountManager accountManager){
        Account[] accounts = accountManager.getAccountsByType("com.google");
        if (accounts.length > 0) {
            // first Google account on the device
            return accounts[0];
        }
        return null;
    }

    public static String getGoogleAccountName(Context context){
        AccountManager accountManager = AccountManager.get(context);
        Account googleAccount = findGoogleAccount(accountManager);
        // Callers get null, not an empty string, on a device without a Google account.
        return googleAccount == null ? null : googleAccount.name;
    }
}
