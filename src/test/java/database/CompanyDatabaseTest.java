/*
 * Checks CompanyDatabase's company and discount writes by reading them back through
 * DiscountLister, CompanyLister and SettingsStore; each CompanyDatabase is closed before those
 * reads start.
 */
package database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.TextUtils;

import org.robolectric.RuntimeEnvironment;

import com.evdedor.classes.CompanyLister;
import com.evdedor.classes.Discount;
import com.evdedor.classes.DiscountLister;
import com.evdedor.classes.FabricCrashlytics;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CompanyDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void discountsAreInsertedUpdatedAndDeletedAsDiscountActivityJoinsThem() {
        CompanyDatabase db = new CompanyDatabase(context).open();
        db.insertDiscount("D1", "Staff", "10.0", "1", "1", "7", "dev", false);
        db.insertDiscount("D2", "Loyal", "5.0", "1", "1", "7", "dev", false);
        db.insertDiscount("D3", "Promo", "2.5", "0", "1", "7", "dev", false);
        // Changes the name, amount and type of D2, and the final assertion checks that all three
        // changes came through.
        db.updateDiscount("D2", "Loyal+", "12.5", "0", "1", "7", "dev", false);
        // The join gives D1', 'D3. Since both rows must be gone afterwards, deleteDiscounts
        // supplies the outer quotes that turn it into two quoted keys.
        db.deleteDiscounts(TextUtils.join("', '", Arrays.asList("D1", "D3")));
        db.close();

        ArrayList<Discount> left = new DiscountLister().loadDiscounts(context, "");
        // Only D2 survives, which holds only if the database held no discounts before this test.
        assertEquals(1, left.size());
        Discount discount = left.get(0);
        assertEquals(Arrays.asList("D2", "Loyal+", "12.5", "0"), Arrays.asList(discount.pk, discount.name, discount.amount, discount.type));
    }

    @Test
    public void companiesAreListedAllOrByPkAndCountedInTheStoredData() throws Exception {
        assertEquals(2016, FabricCrashlytics.database.getDatabase().roomDatabase.getOpenHelper().getWritableDatabase().getVersion());
        CompanyDatabase db = new CompanyDatabase(context).open();
        db.insertCompany("C1", "Moon Cafe", "555-1", "$,USD");
        db.insertCompany("C2", "Sun Bar", "555-2", "€,EUR");
        assertEquals(2, db.getCompanyCount());
        db.close();

        assertEquals(2, new CompanyLister().getCompanies(context, "", "ALL").size());
        // A pk with an empty second filter selects one company, and its currency info comes back
        // exactly as stored, with both symbol and code.
        assertEquals("€,EUR", new CompanyLister().loadCompanies(context, "C2", "").get(0).getCurrencyInfo());
        SettingsStore store = new SettingsStore(context).open();
        // getStoredData gives a JSON object of row counts per table: the two companies just
        // inserted and no credit notes.
        JSONObject counts = new JSONObject(store.getStoredData());
        store.close();
        assertEquals(2, counts.getInt("companies"));
        assertEquals(0, counts.getInt("credit_notes"));
    }
}
