package com.evdedor.Service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import org.json.JSONObject;

import java.util.HashMap;

import network.ApiRequest;
import network.ApiUrls;
import network.HttpMethod;

/**
 * Sends the install campaign stored under pref "Campaign" to the server. Once the server took it
 * (status 200), Call_Campaign_NEW is set false, so SplashActivity starts this no more.
 */
public class CampaignService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences prefs = getSharedPreferences("MI_Pref", MODE_PRIVATE);
        HashMap<String, String> params = new HashMap<>();
        params.put("campaign", prefs.getString("Campaign", ""));
        new ApiRequest(this, params, 0, ApiUrls.campaignUrl, false, HttpMethod.POST.getName(), (response, code) -> {
            try {
                if (new JSONObject(response).getInt("status") == 200) {
                    prefs.edit().putBoolean("Call_Campaign_NEW", false).apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            stopSelf(startId);
        });
        return START_NOT_STICKY;
    }
}
