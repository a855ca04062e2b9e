/*
 * Wraps PreferencesHelper with typed getters and setters for login, revocation, licence expiry,
 * splash timing, clock offset and a notification counter. One instance is cached, and getInstance
 * replaces it whenever it is handed a different helper, so callers must pass the helper they mean
 * to read. Each read falls back to false or 0 when its key has never been written.
 */
package pt.talvenor.bravon.core.kit.helpers;

import pt.talvenor.bravon.core.kit.domain.service.dataManager.PreferencesHelper;

/**
 * The session flags the kit keeps in PreferencesHelper's file, under its KEY_* names.
 * Java, so that Kotlin callers reach each flag both as a property and through its setter.
 */
public class Preferences {

    public static final long SPLASH_SCREEN_FAST = 500L;

    private static Preferences instance;

    private final PreferencesHelper helper;

    private Preferences(PreferencesHelper helper) {
        this.helper = helper;
    }

    public static synchronized Preferences getInstance(PreferencesHelper helper) {
        // Helpers are compared by reference, so a second helper object still replaces the cached
        // instance even if it uses the same file.
        if (instance == null || instance.helper != helper) {
            instance = new Preferences(helper);
        }
        return instance;
    }

    public boolean isLogged() {
        return helper.getBoolean(PreferencesHelper.Companion.getKEY_LOGGED(), false);
    }

    public boolean getLogged() {
        return isLogged();
    }

    public void setLogged(boolean logged) {
        helper.putBoolean(PreferencesHelper.Companion.getKEY_LOGGED(), logged);
    }

    public boolean isRevoked() {
        return helper.getBoolean(PreferencesHelper.Companion.getKEY_REVOKED(), false);
    }

    public boolean getRevoked() {
        return isRevoked();
    }

    public void setRevoked(boolean revoked) {
        helper.putBoolean(PreferencesHelper.Companion.getKEY_REVOKED(), revoked);
    }

    public boolean isLicenceExpired() {
        return helper.getBoolean(PreferencesHelper.Companion.getKEY_LICENSE_EXPIRED(), false);
    }

    public boolean getLicenceExpired() {
        return isLicenceExpired();
    }

    public void setLicenceExpired(boolean licenceExpired) {
        helper.putBoolean(PreferencesHelper.Companion.getKEY_LICENSE_EXPIRED(), licenceExpired);
    }

    public long getSplashScreenTime() {
        return helper.getLong(PreferencesHelper.Companion.getKEY_TIME_SPLASH_SCREEN(), 0L);
    }

    public void setSplashScreenTime(long time) {
        helper.putLong(PreferencesHelper.Companion.getKEY_TIME_SPLASH_SCREEN(), time);
    }

    /** Milliseconds the device clock is ahead of the server's (see Utils.getDiffTime). */
    public long getDiffTime() {
        return helper.getLong(PreferencesHelper.Companion.getKEY_DIFF_TIME(), 0L);
    }

    public void setDiffTime(long diffTime) {
        helper.putLong(PreferencesHelper.Companion.getKEY_DIFF_TIME(), diffTime);
    }

    /** A new id for each notification posted, counted in KEY_NOTIFICATION_COUNT. */
    public int getNotificationID() {
        // Reads the last stored count (0 if none), adds one and writes the result back. On a fresh
        // store the first call returns 1 and the second returns 2. Past Integer.MAX_VALUE the sum
        // wraps to Integer.MIN_VALUE.
        int id = helper.getInt(PreferencesHelper.Companion.getKEY_NOTIFICATION_COUNT(), 0) + 1;
        helper.putInt(PreferencesHelper.Companion.getKEY_NOTIFICATION_COUNT(), id);
        return id;
    }
}
