/*
 * Wraps one private SharedPreferences file with a getter and a saver for each setting. Each getter
 * returns a fixed default when its key was never saved, and each saver writes its value and
 * commits at once. An instance holds only the preference handle and one editor, so several
 * SessionManager objects on the same context read and write the same stored values.
 */
package com.dradevan.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings, kept in one SharedPreferences file.
 */
public class SessionManager {
    private static final String PREF_NAME = "DocScannerPref";
    private static final String KEY_PASSCODE = "passcode";
    private static final String KEY_AFFICHAGE = "affichage";
    private static final String KEY_UPGRADE = "upgrade";
    private static final String KEY_LASTVIEWED = "lastViewed";
    private static final String KEY_SORTTYPE = "sortType";
    private static final String KEY_LASTHOUR = "lastHour";
    private static final String KEY_WIFI = "wifi";
    private static final String KEY_DOCDIALOG = "docDialog";
    private static final String KEY_IMAGETYPE = "imageType";
    private static final String KEY_TYPESIGN = "typeSign";
    private static final String KEY_TYPECOLOR = "typeColor";
    private static final String KEY_EMAIL = "email";

    /**
     * Opened once per instance; MODE_PRIVATE keeps the file readable only by this app.
     */
    SharedPreferences pref;
    /**
     * One editor is reused for every save, and each save commits immediately, so nothing is left
     * pending between calls.
     */
    SharedPreferences.Editor editor;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    public String getPasscode() {
        // An unset value gives "", which CustomPinActivity.onStop treats as no passcode stored.
        return pref.getString(KEY_PASSCODE, "");
    }

    public void savePasscode(String passcode) {
        editor.putString(KEY_PASSCODE, passcode);
        // commit writes synchronously and blocks the calling thread until the file is written,
        // unlike apply.
        editor.commit();
    }

    public int getAffichage() {
        return pref.getInt(KEY_AFFICHAGE, 0);
    }

    public void saveAffichage(int affichage) {
        editor.putInt(KEY_AFFICHAGE, affichage);
        editor.commit();
    }

    public int getUpgrade() {
        // Any value other than 0 counts as upgraded in Utils.shecklimited.
        return pref.getInt(KEY_UPGRADE, 0);
    }

    /**
     * Always writes 1; no method here resets the upgrade flag.
     */
    public void saveUpgrade() {
        editor.putInt(KEY_UPGRADE, 1);
        editor.commit();
    }

    public int getLastViewed() {
        return pref.getInt(KEY_LASTVIEWED, 0);
    }

    public void saveLastViewed(int lastViewed) {
        editor.putInt(KEY_LASTVIEWED, lastViewed);
        editor.commit();
    }

    public int getSortType() {
        return pref.getInt(KEY_SORTTYPE, 0);
    }

    public void saveSortType(int sortType) {
        editor.putInt(KEY_SORTTYPE, sortType);
        editor.commit();
    }

    public long getLastHour() {
        // Read with getLong, so this key must only ever be written through saveLastHour.
        return pref.getLong(KEY_LASTHOUR, 0);
    }

    public void saveLastHour(long lastHour) {
        editor.putLong(KEY_LASTHOUR, lastHour);
        editor.commit();
    }

    public int getWifi() {
        return pref.getInt(KEY_WIFI, 0);
    }

    public void saveWifi(int wifi) {
        editor.putInt(KEY_WIFI, wifi);
        editor.commit();
    }

    public int getDocDialog() {
        return pref.getInt(KEY_DOCDIALOG, 0);
    }

    public void saveDocDialog(int docDialog) {
        editor.putInt(KEY_DOCDIALOG, docDialog);
        editor.commit();
    }

    public int getImageType() {
        // The only setting whose default is 1 rather than 0.
        return pref.getInt(KEY_IMAGETYPE, 1);
    }

    public void saveImageType(int imageType) {
        editor.putInt(KEY_IMAGETYPE, imageType);
        editor.commit();
    }

    public int gettypeSign() {
        return pref.getInt(KEY_TYPESIGN, 0);
    }

    public void savetypeSign(int typeSign) {
        editor.putInt(KEY_TYPESIGN, typeSign);
        editor.commit();
    }

    public int gettypeColor() {
        return pref.getInt(KEY_TYPECOLOR, 0);
    }

    public void savetypeColor(int typeColor) {
        editor.putInt(KEY_TYPECOLOR, typeColor);
        editor.commit();
    }

    public String getEmail() {
        // Utils.SendFiles puts this value into the share intent's address list, even when it is
        // unset.
        return pref.getString(KEY_EMAIL, "");
    }

    public void saveEmail(String email) {
        editor.putString(KEY_EMAIL, email);
        editor.commit();
    }
}
