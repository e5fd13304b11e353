/*
 * Gives page JavaScript access to native functions through @JavascriptInterface methods, many of
 * which log their call under the tag window.Android. Each call does one of four things: forwards
 * an event to analytics (Firebase, AppsFlyer, OpenInstall), launches an intent, delegates to the
 * hosting WebActivity, or reads and writes a private SharedPreferences file. In that file every
 * key is prefixed with JS_, and the push service reads the same file. Several methods catch and
 * log their exceptions, so a failed call returns to the page without an error.
 */
package prod.apptest.com.js;

import webview.WebActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.appsflyer.AppsFlyerLib;
import com.fm.openinstall.OpenInstall;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tracking.EventLogListener;

import org.apache.commons.lang3.StringUtils;

import prod.apptest.com.AppTestApp;
import prod.apptest.com.R;
import prod.apptest.com.activity.OpenWebActivity;

public class JsBridge {
    /**
     * Host screen. The methods that cast it to WebActivity throw a ClassCastException, which is
     * logged, when the host is a different Activity type.
     */
    public final Activity activity;
    public final FirebaseAnalytics analytics;

    public JsBridge(Activity activity) {
        this.activity = activity;
        // Obtain the Firebase Analytics instance.
        this.analytics = FirebaseAnalytics.getInstance(activity);

    }

    /**
     * Converts a JSON String to a Bundle. Assumes a flat object where values
     * are one of {String, Int, Double}.  If field is not one of those types
     * it is omitted from the output.
     *
     * @param jsonString A JSON String of key-value pairs with primitive values.
     * @return A Bundle with the relevant key-value pairs set.
     */
    public static Bundle jsonToBundle(String jsonString) {
        // Null or empty input gives an empty Bundle without any parsing.
        if (TextUtils.isEmpty(jsonString)) {
          return new Bundle();
        }

        Bundle bundle = new Bundle();
        JSONObject jsonObject;
      try {
        jsonObject = new JSONObject(jsonString);
        for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
          String k = it.next();
          // org.json yields Integer for whole numbers that fit an int, Long for larger ones, and
          // Boolean or nested objects otherwise. Only the first is kept:
          // {"a":1,"b":3000000000,"c":true} gives just a=1.
          Object v = jsonObject.get(k);
          if (v instanceof String) {
            bundle.putString(k, (String) v);
          } else if (v instanceof Integer) {
            bundle.putInt(k, (Integer) v);
          } else if (v instanceof Double) {
            bundle.putDouble(k, (Double) v);
          } else {
            Log.w("window.Android", "Value for key " + k + " not one of [String, Integer, Double]");
          }
        }
      } catch (JSONException e) {
          // Keys already copied before a parse error are discarded along with the partial Bundle.
          Log.w("window.Android", "Failed to parse JSON, returning empty Bundle.", e);
          return new Bundle();
      }
      return bundle;
    }

    @JavascriptInterface
    public String getVersion() {
        Log.d("window.Android", "call: window.Android.getVersion()");
        return AppTestApp.version;
    }

    /**
     * Named subclass that captures Map<String,Object> as a runtime Type for Gson.
     */
    static class MapTypeToken extends TypeToken<Map<String, Object>> {
    }

    @JavascriptInterface
    public void appFlyerLogEvent(String eventName, String eventValues) {
        Gson gson = new Gson();
        // Gson turns every JSON number into a Double here. A null or empty string gives a null
        // map, and malformed JSON throws to the caller, which eventTracker catches.
        Map<String,Object> map = gson.fromJson(eventValues, new MapTypeToken().getType());
        AppsFlyerLib.getInstance().logEvent(activity.getApplicationContext(),
                eventName, map, new EventLogListener(1));
    }

    /**
     * Sends one event to Firebase and AppsFlyer and, for "register", also to OpenInstall. Each
     * sink sits in its own try, so a Firebase failure still lets the others run.
     */
    @JavascriptInterface
    public void eventTracker(String eventName, String eventValues) {
        Log.d("window.Android", StringUtils.join("call: window.Android.eventTracker('", eventName,"', '",eventValues,"')"));
        try {
          // The Firebase payload passes through jsonToBundle, so its numbers keep their Integer or
          // Double type, while AppsFlyer receives Gson's Doubles.
          analytics.logEvent(eventName, jsonToBundle(eventValues));
        } catch (Exception e) {
            Log.w("window.Android", "eventTracker firebase failure", e);
        }
        try {
            appFlyerLogEvent(eventName, eventValues);
        } catch (Exception e) {
            Log.w("window.Android", "eventTracker AF failure", e);
        }
        // 回報 OpenInstall 註冊事件
        if (eventName.equals("register") && !"0".equals(AppTestApp.openInstallKey)) {
            // Reached only for the exact event name "register" when the configured key is not the
            // string "0".
            OpenInstall.reportRegister();
        }
    }

    @JavascriptInterface
    public void openAndroid(String uri) {
        Log.d("window.Android", "call: window.Android.openAndroid(" + uri + ")");
        Intent appIntent;
        try {
            // Parses intent: and plain URIs alike, then narrows the result. The BROWSABLE category
            // is added, the explicit component and selector are dropped, and all URI grant flags
            // are cleared. Only activities that accept browsable intents can be started, and a
            // missing handler is logged.
            appIntent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            appIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            appIntent.setComponent(null);
            appIntent.setSelector(null);
            appIntent.setFlags(appIntent.getFlags()
                    & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            activity.startActivity(appIntent);
        } catch (Exception e) {
            Log.e("window.Android", "openAndroid failure", e);
        }
    }

    @JavascriptInterface
    public void nativeShare(String title, String message) {
        Intent intent = new Intent();
        intent.setType("text/plain");
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        // The title serves both as the EXTRA_TITLE and as the chooser heading; there is no try
        // here.
        Intent chooserTitle = Intent.createChooser(intent, title);
        activity.startActivity(chooserTitle, null);
    }

    @JavascriptInterface
    public void openWebView(String uri) {
        Log.d("window.Android", "call: window.Android.openWebView(" + uri + ")");
        try {
            // Starts OpenWebActivity with the "Url" extra its onCreate reads; the application
            // context is used only to name the component.
            Intent intent = new Intent(activity.getApplicationContext(), OpenWebActivity.class);
            intent.putExtra("Url", uri);
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e("window.Android", "openWebView failure", e);
        }
    }

    @JavascriptInterface
    public void closeWebView() {
        Log.d("window.Android", "call: window.Android.closeWebView()");
        try {
            // Finishes whichever activity created this bridge.
            activity.finish();
        } catch (Exception e) {
            Log.e("window.Android", "closeWebView failure", e);
        }
    }

    /**
     * Passes provider and appId to the host's oauthLogin unchanged.
     */
    @JavascriptInterface
    public void oauthLogin(String provider, String appId) {
        Log.d("window.Android", StringUtils.join("call: window.Android.oauthLogin(", provider, ":", appId, ")"));
        try {            
            ((WebActivity) activity).oauthLogin(provider, appId);
        } catch (Exception e) {
            Log.e("window.Android", "window.Android.oauthLogin failure", e);
        }
    }

    /**
     * Passes callbackUri to the host's facebookLogin unchanged.
     */
    @JavascriptInterface
    public void facebookLogin(String callbackUri) {
        Log.d("window.Android", "call: window.Android.facebookLogin('" + callbackUri + "')");
        try {
            ((WebActivity) activity).facebookLogin(callbackUri);
        } catch (Exception e) {
            Log.e("window.Android", "window.Android.facebookLogin failure", e);
        }
    }

    @JavascriptInterface
    public void storageSetItem(String key, String value) {

        Log.d("window.Android", StringUtils.join("call: window.Android.storageSetItem(", key, ", ", value, ")"));
        // Writes "JS_" + key, so storageSetItem("merchant", v) sets the filter the push service
        // applies. apply() writes to disk in the background, but readers of this preferences
        // instance see the value at once.
        String PREF_FILE = activity.getString(R.string.web_view_shared_pref);
        SharedPreferences.Editor editor = activity.getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit();
        editor.putString("JS_" + key, value).apply();
    }

    @JavascriptInterface
    public String storageGetItem(String key) {

        Log.d("window.Android", "call: window.Android.storageGetItem(" + key + ")");
        String PREF_FILE = activity.getString(R.string.web_view_shared_pref);
        SharedPreferences sr = activity.getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        // A missing key returns "" rather than null, so the page cannot tell an unset key from one
        // set to "".
        return sr.getString("JS_" + key, "");
    }

    @JavascriptInterface
    public void storageRemoveItem(String key) {

        Log.d("window.Android", "call: window.Android.storageRemoveItem(" + key + ")");
        String PREF_FILE = activity.getString(R.string.web_view_shared_pref);
        SharedPreferences.Editor editor = activity.getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit();
        // Removes the same prefixed key; removing a key that is absent has no effect.
        editor.remove("JS_" + key).apply();
    }

    @JavascriptInterface
    public void getFcmToken(String uri) {
        Log.d("window.Android", "call: window.Android.getFcmToken('" + uri + "')");
        // Token generation starts before the push permission request, and uri is passed unchanged
        // to generateFcmToken.
        try {
            ((WebActivity)activity).generateFcmToken(uri);

            ((WebActivity)activity).requestPushPermission();
        } catch (Exception e) {
            Log.e("window.Android", "generateFcmToken failure", e);
        }
    }
}
