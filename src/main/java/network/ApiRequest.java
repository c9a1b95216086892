package network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import constants.AppConstants;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends form parameters to the server, adding the stored user id and the device id when the
 * caller left them out, and hands the reply to the callback on the main thread: "" when the
 * request failed. execute() replies to the context, which must be an ApiCallback.
 */
public class ApiRequest {
    private static final OkHttpClient client = new OkHttpClient();
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private final Context context;

    public ApiRequest(Context context) {
        this.context = context;
    }

    public ApiRequest(Context context, HashMap<String, String> params, int requestCode, String url, boolean showProgress,
                      String method, ApiCallback callback) {
        this(context);
        send(params, requestCode, url, showProgress, method, callback);
    }

    public void execute(HashMap<String, String> params, int requestCode, String url, boolean showProgress, String method) {
        send(params, requestCode, url, showProgress, method, (ApiCallback) context);
    }

    private void send(HashMap<String, String> params, int requestCode, String url, boolean showProgress, String method,
                      ApiCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        HashMap<String, String> body = new HashMap<>(params);
        if (!body.containsKey("user_id")) {
            body.put("user_id", prefs.getString("current_user_id", ""));
        }
        if (!body.containsKey("device_id")) {
            body.put("device_id", AppConstants.deviceId);
        }
        ProgressDialog progress = showProgress && context instanceof Activity
                ? ProgressDialog.show(context, "", prefs.getString("PleaseWaitMsg", "Please wait...")) : null;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            String reply = send(method, url, body);
            mainHandler.post(() -> {
                if (progress != null) {
                    progress.dismiss();
                }
                callback.onApiResponse(reply, requestCode);
            });
        });
    }

    /**
     * Sends the request on the calling thread and returns the reply's body, or "" on failure.
     */
    public static String send(String method, String url, Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
        }
        try (Response response = client.newCall(new Request.Builder().url(url).method(method, form.build()).build()).execute()) {
            return response.body().string();
        } catch (Exception e) {
            return "";
        }
    }
}
