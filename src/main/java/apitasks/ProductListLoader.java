/*
 * Posts an empty parameter map to the plan list URL. The reply's "data" is read as an array of
 * arrays, and each inner object becomes a ProductListModel in its group's list. The listener is
 * called once per response, whether or not parsing succeeded.
 */
package apitasks;

import android.content.Context;

import com.evdedor.Models.ProductListModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import network.ApiRequest;
import network.ApiUrls;
import network.HttpMethod;

/**
 * Loads the server's plan groups (one list of plans per group) and hands them to the listener on
 * the main thread; the lists are empty when the request failed.
 */
public class ProductListLoader {
    public interface ProductListListener {
        void onProductsLoaded(ArrayList<ArrayList<ProductListModel>> productLists);
    }

    public ProductListLoader(Context context, boolean showProgress, ProductListListener listener) {
        new ApiRequest(context, new HashMap<>(), 0, ApiUrls.productListUrl, showProgress, HttpMethod.POST.getName(), (response, code) -> {
            ArrayList<ArrayList<ProductListModel>> productLists = new ArrayList<>();
            try {
                JSONArray groups = new JSONObject(response).getJSONArray("data");
                for (int i = 0; i < groups.length(); i++) {
                    ArrayList<ProductListModel> list = new ArrayList<>();
                    JSONArray plans = groups.getJSONArray(i);
                    for (int j = 0; j < plans.length(); j++) {
                        JSONObject plan = plans.getJSONObject(j);
                        list.add(new ProductListModel(plan.getString("product_id"), plan.getString("plan_name"),
                                plan.getString("period"), plan.getString("price")));
                    }
                    productLists.add(list);
                }
            } catch (Exception e) {
                // Any parse error empties the result, so the listener never gets part of the
                // groups; e.g. a bad third group also drops the first two.
                productLists.clear();
            }
            listener.onProductsLoaded(productLists);
        });
    }
}
