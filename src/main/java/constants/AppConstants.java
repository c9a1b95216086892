package constants;

import com.evdedor.Models.CountryListAll;

import java.util.ArrayList;

/**
 * Keys and values shared across the app; the mutable fields hold state of the running app.
 */
public class AppConstants {
    /** Pref key of the selected company's pk; companyPkKey is the same key. */
    public static final String SELECTED_COMPANY_KEY = "selected_company_pk";
    public static final String companyPkKey = SELECTED_COMPANY_KEY;
    /** Source stamped on the records this app writes. */
    public static final String RECORD_SOURCE = "Android";
    /** File extension of a database backup. */
    public static final String backupExtension = "mpos";
    public static String deviceId = "";
    public static String syncStatusValue = "0";
    public static String campaignData = "";
    public static ArrayList<CountryListAll> countryList = new ArrayList<>();
    public static String currencySymbol = "";
    public static String currencyCode = "";
    public static boolean isPopupOpen = false;
}
