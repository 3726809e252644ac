/*
 * Reads and writes the signed-in user's values in the default SharedPreferences. Every write
 * commits at once, so a read right afterwards sees the new value.
 */
package com.calvitia.andoind.scan_n_track.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class UserPreferences {
    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(key, value);
        editor.commit();
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(key, value);
        editor.commit();
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).edit();
    }

    public static Boolean isLoggedIn(Context context) {
        int status = PreferenceManager.getDefaultSharedPreferences(context).getInt("user.login.status", 0);
        // Any stored value other than 1, including the default 0 when the key is absent, means
        // logged out.
        return status == 1 ? Boolean.TRUE: Boolean.FALSE;
    }

    public static int getAccountPk(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("user.account.pk", 0);
    }

    public static String getMobileNumber(Context context) {
        // Null when no number has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("user.mobile.number", null);
    }

    /**
     * Resets five integer keys to 0, each with its own commit. The mobile number key is not
     * touched.
     */
    public static void clearUserData(Context context) {
        putInt(context, "user.login.status", 0);
        putInt(context, "user.account.qr.id", 0);
        putInt(context, "user.account.pk", 0);
        putInt(context, "user.pk", 0);
        putInt(context, "user.qrcode.type", 0);

    }
}
