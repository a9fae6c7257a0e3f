package app.notify;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class CountryUtil {

    /**
     * The SIM's country code, else the network's, upper case; empty when neither is known.
     */
    public static String getCountry() {
        TelephonyManager manager = (TelephonyManager) AppContextHolder.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String country = manager.getSimCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = manager.getNetworkCountryIso();
        }
        return country == null ? "" : country.toUpperCase(Locale.US);
    }
}
