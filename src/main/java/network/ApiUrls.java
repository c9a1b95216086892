/*
 * Builds each server endpoint by appending a fixed path to one base address, taken from the
 * moonpos.api system property, with a local machine address when it is unset.
 */
package network;

/**
 * Addresses of the server's requests. The base address is the system property "moonpos.api"
 * (the backend replacement on this machine by default).
 */
public class ApiUrls {
    /**
     * Read once when the class loads, so setting the property later has no effect; it must end in
     * a slash because each path below is appended straight after it.
     */
    public static final String base = System.getProperty("moonpos.api", "http://localhost:8080/");
    public static final String versionCheckUrl = base + "version-check";
    public static final String appLaunchUrl = base + "app-launch";
    public static final String countryListUrl = base + "countries";
    public static final String passwordVerifyUrl = base + "verify-password";
    public static final String restoreAuthUrl = base + "restore-auth";
    public static final String signInUrl = base + "sign-in";
    public static final String syncStatusUrl = base + "sync-status";
    public static final String syncStorageUrl = base + "sync-storage";
    public static final String syncSettingsUrl = base + "sync-settings";
    public static final String syncUploadUrl = base + "sync-upload";
    public static final String syncDownloadUrl = base + "sync-download";
    public static final String productListUrl = base + "plans";
    public static final String campaignUrl = base + "campaign";
    public static final String remoteConfigUrl = base + "remote-config";
}
