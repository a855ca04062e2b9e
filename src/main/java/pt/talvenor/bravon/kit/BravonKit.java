package pt.talvenor.bravon.kit;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import pt.talvenor.bravon.core.kit.domain.entity.OrganizationServiceStatus;

/**
 * The host app's settings for the UI kit. The host sets these fields before it opens the kit;
 * the kit only reads them. Java statics, so that callers reach each one as a field or through its
 * getter.
 */
public class BravonKit {

    /** The bottom menu's services, in order. */
    public static ArrayList<OrganizationServiceStatus.SERVICES> menuItems = new ArrayList<>();
    /** The R.id.navigation_* tab the main screen opens on. */
    public static int defaultMenuItem;
    public static String stripePublicKey = "";
    public static FirebaseAnalytics firebaseAnalytics;
    public static String portalUrl = "";
    public static String privacyPolicy = "";
    public static String termServices = "";
    public static boolean showStartFillProfile;
    public static String deviceToken;
    public static String appVersionName;
    public static int appVersionCode;
    public static String packageName;
    public static boolean darkToolbarMode;

    public static String getPortalUrl() {
        return portalUrl;
    }

    public static String getDeviceToken() {
        return deviceToken;
    }

    public static String getAppVersionName() {
        return appVersionName;
    }

    public static int getAppVersionCode() {
        return appVersionCode;
    }

    public static String getPackage() {
        return packageName;
    }

    public static boolean getDarkToolbarMode() {
        return darkToolbarMode;
    }
}
