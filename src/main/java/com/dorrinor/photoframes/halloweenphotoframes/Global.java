/*
 * Sets up process-wide state at startup and refreshes ad settings from a server. onCreate builds
 * the database controller, the ad helper and the MCrypt instance. It then decrypts the server
 * domain into dmn, and it creates the Volley queue when a connection is present (else callAPI
 * creates it on first use). getAds
 * compares the current time with the stored update time and refresh interval, and calls callAPI
 * when a refresh is due. callAPI posts the package name to a decrypted URL and writes the returned
 * settings, placements and app list to the database. Everything is static, so getAds and callAPI
 * depend on onCreate having run first.
 */
package com.dorrinor.photoframes.halloweenphotoframes;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AdsBean;
import utils.AppsBean;
import utils.ConnectionDetector;
import utils.DBController;
import utils.MCrypt;
import utils.MyResponcebean;

public class Global extends Application {
    public static String dmn = null;
    public static AdsBean adsBean = new AdsBean();
    public static int noOfSticker = 10;

    /**
     * The application context captured in onCreate; callAPI reads the encrypted ads path resource
     * through it.
     */
    private static Context context = null;
    public static boolean ConsentStatusIsNonPersonalized = false;
    static DBController controller;
    private static RequestQueue queue;
    public static MCrypt crypt;
    private static MyCustomAds customAds;
    /**
     * my_update_time holds the time of the latest getAds call and is stored with the ad data on
     * success. valid_until and auto_time hold the stored time and interval that getAds reads back
     * from the database.
     */
    public static String my_update_time = "", valid_until = "";
    public static int auto_time = 0;
    public static ArrayList<AppsBean> appsbeanArrayList = new ArrayList<>();
    private ConnectionDetector connectionDetector = null;
    /**
     * onCreate decrypts this ciphertext with the key and IV below to get dmn.
     */
    private String encryptedDomain = "708295612b3dd7ba6567a70c071dca9302c46ebd9866369334b6063f05d6c3ed";
    private String secretIv = "YOUR_SECRET_IV";
    private String secretKey = "YOUR_SECRET_KEY";

    public static MyCustomAds getCustomAds() {
        return customAds;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // All setup shares one try block. If any step throws, the later fields stay unset and the
        // error is only printed; for example, if decrypt throws, dmn stays null and queue is never
        // created.
        try {
            connectionDetector = new ConnectionDetector(getApplicationContext());
            customAds = new MyCustomAds(getApplicationContext());
            context = getApplicationContext();
            controller = new DBController(getApplicationContext());
            crypt = new MCrypt(secretKey, secretIv);
            dmn = new String(crypt.decrypt(encryptedDomain));
            dmn = dmn.trim();
            // The queue is made here if the device is online at startup, else by the first
            // callAPI.
            if (connectionDetector.isConnectingToInternet()) {
                queue = Volley.newRequestQueue(getApplicationContext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns extras with npa set to "1", the key that ad requests read to ask for
     * non-personalized ads.
     */
    public static Bundle getNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    public static void getAds(String appPackage) {
        try {
            Calendar c = Calendar.getInstance();
            // The same pattern formats the current time and parses the stored one. A stored value
            // in any other format makes parse throw, which ends in the catch below with no API
            // call.
            final SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            my_update_time = dateformat.format(c.getTime());
            // If selectAdsData returns null, valid_until and auto_time keep their values from
            // earlier calls (initially "" and 0).
            adsBean = controller.selectAdsData();

            if (adsBean != null) {
                valid_until = adsBean.getMy_update_time();
                auto_time = adsBean.getAuto_time();
            }

            // An empty stored time means nothing has been saved yet, so the fetch happens
            // unconditionally.
            if (valid_until.equalsIgnoreCase("") || valid_until == "") {
                callAPI(appPackage);
            } else {
                Date dateobj1 = dateformat.parse(my_update_time);
                Date dateobj2 = dateformat.parse(valid_until);
                // The difference starts in milliseconds and is turned into minutes only when
                // positive. Example: now 10:30:00 and stored 10:00:00 give 1,800,000 ms, which is
                // 30 minutes. With auto_time 20 that fetches (30 >= 20); with 60 it does not. A
                // stored time in the future leaves diff negative, so it never fetches.
                long diff = dateobj1.getTime() - dateobj2.getTime();
                diff = (diff > 0) ? diff / (60 * 1000) : diff;
                // A negative interval counts as 0. Any non-future stored time then triggers a
                // fetch on every call, including a diff of exactly 0.
                if (auto_time < 0) {
                    auto_time = 0;
                }
                if (diff >= auto_time) {
                    callAPI(appPackage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void callAPI(final String appPackage) {
        try {
            // The ads path is a resource string decrypted with the same MCrypt, then trimmed and
            // appended to dmn.
            String encryUrlAd = new String(crypt.decrypt(context.getResources().getString(R.string.ads)));
            final String mainUrl = dmn + encryUrlAd.trim();

            // Resets the shared bean to an empty one before the request. The response handler
            // below fills it again from the database once the reply is stored.
            adsBean = new AdsBean();

            StringRequest postRequest = new StringRequest(Request.Method.POST, mainUrl,
                    new Response.Listener<String>() {
                        public void onResponse(String response) {
                            MyResponcebean responcebean = new MyResponcebean();
                            responcebean.setHtmlcontent(response);
                            JSONObject json = null;
                            try {
                                json = new JSONObject(responcebean.getHtmlcontent());
                                // Only success == 1 stores anything. If an exception occurs
                                // partway through, rows inserted before it stay in the database.
                                if (json.getInt("success") == 1) {

                                    JSONObject object = json.getJSONObject("result");
                                    // The result object is saved together with my_update_time, the
                                    // time of the getAds call that led to this request.
                                    controller.insertAdsData(object, my_update_time);
                                    adsBean = controller.selectAdsData();

                                    JSONArray jsonArray = object.getJSONArray("placement_list");
                                    if (jsonArray != null && jsonArray.length() != 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            controller.insertPlacementData(jsonObject);
                                        }
                                    }

                                    // app_list is read from the top-level object, not from result.
                                    // If the key is missing, getJSONArray throws after the ads and
                                    // placements are already stored.
                                    JSONArray jsonArrayapp = json.getJSONArray("app_list");
                                    if (jsonArrayapp != null && jsonArrayapp.length() != 0) {
                                        for (int i = 0; i < jsonArrayapp.length(); i++) {
                                            JSONObject jsonObject = jsonArrayapp.getJSONObject(i);
                                            // Each app entry is passed along with its position in
                                            // the server's list.
                                            controller.insertAppsData(jsonObject, i);
                                        }
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        // Errors are ignored, so nothing is stored and the next due getAds call
                        // simply tries again.
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("app_package", appPackage);
                    params.put("no_apps", "12");
                    return params;
                }
            };
            if (queue == null) {
                queue = Volley.newRequestQueue(context);
            }
            queue.add(postRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
