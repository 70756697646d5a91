package ivy.news.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class CommonUtil {

    /**
     * The lower-case ISO country of the SIM card when fromSim is true and it has one, otherwise
     * of the device's locale; "us" when neither names one.
     */
    public static String getCountryCode(Context context, boolean fromSim) {
        String code = "";
        if (fromSim) {
            code = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
        }
        // The SIM names no country when fromSim is false, when there is no SIM, or when it answers
        // null or empty; the device locale is tried next.
        if (code == null || code.length() == 0) {
            code = Locale.getDefault().getCountry();
        }
        // Locale.US keeps the lowering independent of the device's language: under a Turkish
        // locale "IN" would otherwise become a dotless "ın" instead of "in".
        return code == null || code.length() == 0 ? "us" : code.toLowerCase(Locale.US);
    }

    /** The app's version code, 0 when the package manager does not know it. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
