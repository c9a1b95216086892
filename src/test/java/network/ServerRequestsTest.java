/*
 * Drives the app's network code against BackendServer, which @Before starts and @After stops, so
 * accounts and uploads do not carry over between tests. The app reports through callbacks: each
 * test captures their values in small arrays and blocks in await until they appear. It then checks
 * the reply, the MI_Pref preferences, the local database or the server's public fields. The sync
 * test uploads local rows, wipes and rebuilds the database, downloads, and compares the rows
 * before and after.
 */
package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.evdedor.classes.AllFunction;
import com.evdedor.classes.CompanyInfo;
import com.evdedor.classes.CompanyLister;
import com.evdedor.classes.Discount;
import com.evdedor.classes.DiscountLister;
import com.evdedor.classes.DiscountRecord;
import com.evdedor.classes.FabricCrashlytics;
import com.evdedor.Service.CampaignService;
import com.evdedor.db.MoonBookDatabase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import apitasks.SignInTask;
import apitasks.StorageSwitchDialog;
import backend.BackendServer;
import database.CompanyDatabase;
import sync.SyncService;

/** The app's requests against the backend replacement, started on the test port (moonpos.api). */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The preferences file the app itself uses: the sign-in test reads results from it, and the
     * campaign test seeds it.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start();
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    /**
     * Each round runs what is queued on the main looper, where callbacks posted to the main thread
     * are delivered, then sleeps 10 ms. That allows up to 1000 rounds, roughly 10 seconds of
     * sleeping, and the final check turns a timeout into a failure.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private String post(String url, HashMap<String, String> params) throws InterruptedException {
        // An array is used because the lambda can only capture effectively final locals; null
        // means no reply has arrived yet.
        String[] reply = {null};
        // The request object is not kept; only the callback's response text is recorded, and its
        // code is ignored.
        new ApiRequest(context, params, 7, url, false, HttpMethod.POST.getName(), (response, code) -> reply[0] = response);
        await(() -> reply[0] != null);
        return reply[0];
    }

    @Test
    public void requestRoundTripAndEmptyReplyWhenServerIsDown() throws Exception {
        JSONObject reply = new JSONObject(post(ApiUrls.countryListUrl, new HashMap<>()));
        assertEquals(200, reply.getInt("status"));
        assertEquals(server.countries.length(), reply.getJSONArray("data").length());

        // With the server gone the callback still fires, with an empty string rather than null, so
        // post returns instead of timing out.
        BackendServer.stop();
        assertEquals("", post(ApiUrls.countryListUrl, new HashMap<>()));
    }

    @Test
    public void signInCreatesAccountThenChecksPassword() throws Exception {
        Object[] result = new Object[3];
        SignInTask.SignInListener listener = (status, message, userId) -> {
            result[0] = status;
            result[1] = message;
            result[2] = userId;
        };
        new SignInTask(context, "new@moonpos.test", "secret", "", "true", false, listener);
        await(() -> result[0] != null);
        assertEquals(201, result[0]);
        String userId = (String) result[2];
        // Serves as the check that the id is numeric: a NumberFormatException fails the test.
        Long.parseLong(userId);
        assertEquals(userId, prefs.getString("current_user_id", ""));
        assertTrue(prefs.getBoolean("sync_status", false));
        assertEquals("Moon Mail Server", prefs.getString("email_server", ""));

        // Reset so that await waits for this sign-in's callback rather than seeing the previous
        // status.
        result[0] = null;
        new SignInTask(context, "new@moonpos.test", "secret", "", "true", false, listener);
        await(() -> result[0] != null);
        assertEquals(200, result[0]);
        assertEquals(userId, result[2]);

        result[0] = null;
        // Cleared first so the last check proves the failed sign-in stored no user id, rather than
        // finding one left over.
        prefs.edit().clear().apply();
        new SignInTask(context, "new@moonpos.test", "wrong", "", "true", false, listener);
        await(() -> result[0] != null);
        assertEquals(401, result[0]);
        assertEquals("Incorrect password.", result[1]);
        assertFalse(prefs.contains("current_user_id"));
    }

    @Test
    public void syncUploadThenDownloadIntoFreshDatabaseGivesSameCompaniesAndDiscounts() throws Exception {
        String userId = signIn("sync@moonpos.test");
        CompanyDatabase db = new CompanyDatabase(context).open();
        db.insertCompany("C1", "Moon Cafe", "555-1", "$,USD");
        db.insertCompany("C2", "Sun Bar", "555-2", "€,EUR");
        db.insertDiscount("D1", "Staff", "10.0", "1", "C1", userId, "dev", false);
        db.insertDiscount("D2", "Promo", "2.5", "0", "C2", userId, "dev", true);
        db.close();
        SQLiteDatabase connection = MoonBookDatabase.connect(context);
        // Written with raw SQL, outside CompanyDatabase. The keys 1 and INV1 are the ones
        // companiesAndDiscounts passes to getDiscounts, so this row is the fifth compared row.
        connection.execSQL("INSERT INTO applied_discounts VALUES (?, ?, ?, ?)", new Object[]{"1", "INV1", "0", 10.0});
        connection.close();
        List<String> uploaded = companiesAndDiscounts();
        AllFunction.startSyncService(context, "UPLOAD", 101);
        // Robolectric only records services started through the context; getNextStartedService
        // takes the intent that AllFunction sent, and runSync runs the service with it.
        runSync(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // The old connection is closed before its file is deleted. The rebuilt instance goes into
        // the same static field, so the download lands in an empty database.
        FabricCrashlytics.database.roomDatabase.close();
        context.deleteDatabase(MoonBookDatabase.NAME);
        FabricCrashlytics.database.roomDatabase = MoonBookDatabase.build(context);
        // Removing the last sync date makes the device look never synced to the splash start that
        // follows.
        prefs.edit().remove("last_sync_date").apply();
        // SplashActivity's start on a device that has not synced yet leaves the account's data alone.
        runSync(new Intent(context, SyncService.class).putExtra("comingFrom", "splashActivity"));
        assertTrue(new CompanyLister().getCompanies(context, "", "ALL").isEmpty());
        AllFunction.startSyncService(context, "DOWNLOAD", 101);
        runSync(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(uploaded, companiesAndDiscounts());
    }

    private String signIn(String email) throws InterruptedException {
        String[] userId = {null};
        new SignInTask(context, email, "secret", "", "true", false, (status, message, id) -> userId[0] = id);
        await(() -> userId[0] != null);
        return userId[0];
    }

    @Test
    public void storageSwitchMovesTheAccountToMoonSync() throws Exception {
        signIn("icloud@moonpos.test");
        // The server's state is edited directly so the account starts on another storage and the
        // dialog has a switch to carry out.
        server.accounts.get("icloud@moonpos.test").storage = "iCloud";
        Boolean[] switched = {null};
        new StorageSwitchDialog(Robolectric.setupActivity(Activity.class), false, result -> switched[0] = result);
        // Clicked right after construction, so the dialog must already be showing; otherwise
        // getLatestAlertDialog gives null.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> switched[0] != null);
        assertTrue(switched[0]);
        assertEquals("Moon Sync", server.accounts.get("icloud@moonpos.test").storage);
    }

    @Test
    public void campaignIsSentOnce() throws Exception {
        prefs.edit().putString("Campaign", "{\"utm_source\":\"shop\"}").apply();
        Robolectric.buildService(CampaignService.class).create().startCommand(0, 1);
        // The default of true makes a missing flag count as not sent yet.
        await(() -> !prefs.getBoolean("Call_Campaign_NEW", true));
        assertEquals("shop", server.campaigns.get(0).getString("utm_source"));
    }

    private List<String> companiesAndDiscounts() {
        List<String> rows = new ArrayList<>();
        for (CompanyInfo company : new CompanyLister().getCompanies(context, "", "ALL")) {
            rows.add(company.getCompanyName() + "|" + company.getCompanyPhone() + "|" + company.getCurrencyInfo());
        }
        for (Discount discount : new DiscountLister().loadDiscounts(context, "")) {
            rows.add(discount.pk + "|" + discount.name + "|" + discount.amount + "|" + discount.type);
        }
        for (DiscountRecord applied : new DiscountLister().getDiscounts(context, "1", "INV1")) {
            rows.add(applied.type + "|" + applied.value);
        }
        // Two companies, two discounts and one applied discount. The count is checked on both
        // sides of the sync, so the compared snapshots are complete.
        assertEquals(5, rows.size());
        return rows;
    }

    /** Runs the service as the system would; a run with a mode ends with SHOW_PROGRESS false. */
    private void runSync(Intent intent) throws InterruptedException {
        // The size before the run is the index of the first broadcast this run sends. The list
        // fetched now is read again after the service stops.
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        int sent = broadcasts.size();
        SyncService service = Robolectric.buildService(SyncService.class, intent).create().startCommand(0, 1).get();
        // isStoppedBySelf turns true once the service calls stopSelf, which this helper takes as
        // the end of the run.
        await(() -> shadowOf(service).isStoppedBySelf());
        if (intent.hasExtra("syncMode")) {
            assertEquals("SHOW_PROGRESS", broadcasts.get(sent).getAction());
            // The extra defaults to true, so a missing syncStatus fails the check instead of
            // passing.
            assertFalse(broadcasts.get(sent).getBooleanExtra("syncStatus", true));
        }
    }
}
