package apitasks;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.HashMap;

import network.ApiRequest;
import network.ApiUrls;
import network.HttpMethod;

/**
 * Signs in with email and password: the server creates an account for a new email (status 201)
 * and checks the password of a known one (200, or 401 with its message). On success the user is
 * stored and sync is turned on; the listener gets the status, the server's message and the user
 * id on the main thread (status 0 when the server could not be reached).
 */
public class SignInTask {
    public interface SignInListener {
        void onSignIn(int statusCode, String message, String userId);
    }

    public SignInTask(Context context, String email, String password, String name, String isLogin, boolean showProgress,
                      SignInListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        params.put("name", name);
        params.put("isLogin", isLogin);
        new ApiRequest(context, params, 0, ApiUrls.signInUrl, showProgress, HttpMethod.POST.getName(), (response, code) -> {
            int status = 0;
            String message = "Please try again after some time.", userId = "";
            try {
                JSONObject reply = new JSONObject(response);
                status = reply.getInt("status");
                message = reply.getString("msg");
                if (status == 200 || status == 201) {
                    JSONObject user = reply.getJSONObject("data");
                    userId = user.getString("user_id");
                    SharedPreferences.Editor editor = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE).edit();
                    editor.putString("current_user_id", userId);
                    editor.putString("current_user_email", user.getString("email"));
                    editor.putString("current_user_name", user.getString("name"));
                    editor.putBoolean("sync_status", true);
                    editor.putString("email_server", "Moon Mail Server");
                    editor.apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            listener.onSignIn(status, message, userId);
        });
    }
}
