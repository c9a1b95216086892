/*
 * Gives fixed analytics property and event names through getters on the shared propertyKeys
 * instance, so callers read keys without making their own.
 */
package network;

/**
 * Names of the analytics user properties and events.
 */
public class AnalyticsKeys {
    public static final AnalyticsKeys propertyKeys = new AnalyticsKeys();

    public String getPlanTypeKey() {
        return "plan_type";
    }

    public String getPlanNameKey() {
        return "plan_name";
    }

    public String getStorageKey() {
        return "storage";
    }

    public String getLanguageKey() {
        return "language_selected";
    }

    public String getRestoreKey() {
        return "restore";
    }

    public String getSplashKey() {
        return "splash";
    }
}
