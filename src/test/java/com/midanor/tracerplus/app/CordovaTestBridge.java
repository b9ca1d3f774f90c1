/*
 * Each Cordova call gets a fresh callback id and goes through `ExposedJsApi.exec` together with
 * the bridge secret. The encoded replies are split into single messages, and those that are
 * callbacks are kept in `pending`. `next` idles the main looper, answers any new permission
 * request as granted, and drains the message queue. It then hands back the first callback with the
 * wanted id, or null once its timeout has passed. Callbacks that no one asks for stay in `pending`
 * until `takeOthers` takes them. The constructor has to finish before any call is made, because it
 * loads the page and fetches the secret that every later exec and retrieve needs.
 */
package com.midanor.tracerplus.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.ExposedJsApi;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Plays cordova.js's part for the app under Robolectric: starts MainActivity, takes the bridge
 * secret through the WebChromeClient's prompt as cordova.js does, sends calls through the
 * _cordovaNative interface and reads the callbacks back from the native-to-JS message queue.
 */
public class CordovaTestBridge {
    /** One decoded callback: status code, keep flag, callback id and the payload's text. */
    public static class Result {
        public final boolean success;
        public final boolean keep;
        public final int status;
        public final String callbackId;
        public final String message;

        /**
         * The format is success flag, keep flag, status digits, a space, the callback id, a space,
         * then the payload. For example, "S01 TPDB_Plugin3 sabc" gives success, no keep, status 1,
         * id "TPDB_Plugin3" and message "abc". A payload starting with 's' or 'n' loses its type
         * char; 't', 'f' and 'N' become "true", "false" and "null"; any other payload is kept
         * whole, such as a JSON object.
         */
        Result(String encoded) {
            success = encoded.charAt(0) == 'S';
            keep = encoded.charAt(1) == '1';
            int sp1 = encoded.indexOf(' ');
            int sp2 = encoded.indexOf(' ', sp1 + 1);
            status = Integer.parseInt(encoded.substring(2, sp1));
            callbackId = encoded.substring(sp1 + 1, sp2);
            String payload = encoded.substring(sp2 + 1);
            // An empty payload is read as null.
            char type = payload.isEmpty() ? 'N' : payload.charAt(0);
            message = type == 's' || type == 'n' ? payload.substring(1)
                    : type == 't' ? "true" : type == 'f' ? "false" : type == 'N' ? "null" : payload;
        }

        @Override
        public String toString() {
            return (success ? "OK" : "ERROR") + " status=" + status + (keep ? " keep" : "") + " " + message;
        }
    }

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    private final ShadowWebView shadowWebView;
    private final ExposedJsApi jsApi;
    /**
     * Parsed from the prompt answer; every exec and retrieve call must pass it.
     */
    private final int secret;
    /**
     * Callbacks received but not yet claimed by `next` or `takeOthers`.
     */
    private final List<Result> pending = new ArrayList<>();
    /**
     * A counter shared by all services, so every callback id is unique within one bridge.
     */
    private int nextCallback = 1;
    /**
     * The last permission request that was answered, so each poll does not answer it again.
     */
    private ShadowActivity.PermissionsRequest answered;

    public CordovaTestBridge() {
        // As on a device, an intent that no installed app handles fails to start; the system's
        // permission dialog is installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Under `checkActivities(true)`, starting an intent with no handler fails. A resolver is
        // registered for the permission-request intent so that the app's permission request can
        // start.
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        ResolveInfo permissionDialog = new ResolveInfo();
        permissionDialog.activityInfo = new ActivityInfo();
        permissionDialog.activityInfo.packageName = packageManager.getPermissionControllerPackageName();
        permissionDialog.activityInfo.name = "GrantPermissionsActivity";
        shadowOf(packageManager).addResolveInfoForIntent(
                packageManager.buildRequestPermissionsIntent(new String[]{"android.permission.INTERNET"}), permissionDialog);
        this.controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        WebView webView = (WebView) activity.getWindow().getDecorView().findViewById(100);
        shadowWebView = shadowOf(webView);
        // A page start and finish are reported to the WebViewClient, as a real page load would
        // report them.
        shadowWebView.getWebViewClient().onPageStarted(webView, "file:///android_asset/www/index.html", null);
        shadowWebView.getWebViewClient().onPageFinished(webView, "file:///android_asset/www/index.html");
        jsApi = (ExposedJsApi) shadowWebView.getJavascriptInterface("_cordovaNative");
        // The prompt "gap_init:0" returns the bridge secret as a decimal string.
        secret = Integer.parseInt(prompt(webView, "gap_init:0"));
        idle();
    }

    /**
     * `JsPromptResult` has no public constructor, so one is built by reflection around a proxy
     * receiver that ignores confirm and cancel. It takes the first nested class of `JsResult` as
     * the receiver type. The chrome client writes its answer into the result, and
     * `getStringResult` returns that answer.
     */
    private String prompt(WebView webView, String defaultValue) {
        Class<?> receiverType = JsResult.class.getDeclaredClasses()[0];
        Object receiver = Proxy.newProxyInstance(receiverType.getClassLoader(), new Class<?>[]{receiverType},
                (proxy, method, args) -> null);
        try {
            java.lang.reflect.Constructor<JsPromptResult> ctor = JsPromptResult.class.getDeclaredConstructor(receiverType);
            ctor.setAccessible(true);
            JsPromptResult result = ctor.newInstance(receiver);
            shadowWebView.getWebChromeClient().onJsPrompt(webView, "file:///android_asset/www/index.html", "", defaultValue, result);
            return result.getStringResult();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the tasks posted to the main looper, such as plugin callbacks sent through the UI
     * thread.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to five seconds until the condition holds, work on other threads being done. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 100 rounds of 50 ms gives five seconds; the condition is checked once more by the
        // assertion after the loop.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    /**
     * The cast is unchecked, so asking for the wrong plugin type fails with a `ClassCastException`
     * where the caller uses the result.
     */
    public <T extends CordovaPlugin> T plugin(String service) {
        CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");
        @SuppressWarnings("unchecked")
        T plugin = (T) appView.getPluginManager().getPlugin(service);
        return plugin;
    }

    /** Sends one call as cordova.exec does and returns its callback id. */
    public String send(String service, String action, JSONArray args) throws Exception {
        // Ids look like "TPDB_Plugin1", formed from the service name and the shared counter.
        String callbackId = service + nextCallback++;
        // `exec` can return queued messages right away, so they are collected before the looper
        // runs.
        collect(jsApi.exec(secret, service, action, callbackId, args.toString()));
        idle();
        return callbackId;
    }

    /**
     * Messages are length-prefixed and placed one after another; for example, "10 S01 TP1 sx"
     * holds one 10-char message. Only messages starting with S or F are callbacks; the rest are
     * dropped.
     */
    private void collect(String encoded) {
        while (encoded != null && !encoded.isEmpty()) {
            int sp = encoded.indexOf(' ');
            int len = Integer.parseInt(encoded.substring(0, sp));
            String one = encoded.substring(sp + 1, sp + 1 + len);
            encoded = encoded.substring(sp + 1 + len);
            if (one.charAt(0) == 'S' || one.charAt(0) == 'F') {
                pending.add(new Result(one));
            }
        }
    }

    /** Answers a pending permission request as a user who allows it, as Android then calls back. */
    private void allowRequestedPermissions() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Each request is answered once; the same request object seen on a later poll is skipped.
        if (request != null && request != answered) {
            answered = request;
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            // A new int array is all zeros, and 0 is `PERMISSION_GRANTED`, so every permission is
            // reported as granted.
            int[] granted = new int[request.requestedPermissions.length];
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
    }

    /** Waits up to timeoutMs for the next callback of this call; null when none came. */
    public Result next(String callbackId, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            allowRequestedPermissions();
            String more;
            // Drains the native-to-JS queue until it returns null, so no callback is left waiting.
            while ((more = jsApi.retrieveJsMessages(secret, false)) != null) {
                collect(more);
            }
            for (Result r : pending) {
                if (r.callbackId.equals(callbackId)) {
                    // The method returns right after removing the item, so the for-each loop never
                    // goes on over the changed list.
                    pending.remove(r);
                    return r;
                }
            }
            // The timeout is checked only after the queue has been drained, so even a timeout of
            // zero does one full pass.
            if (System.currentTimeMillis() > end) {
                return null;
            }
            Thread.sleep(20);
        }
    }

    /** Takes the callbacks that arrived for calls nobody is waiting on (e.g. a registered event callback). */
    public List<Result> takeOthers() {
        // Copies the list and then clears it, so each callback is handed out only once.
        List<Result> others = new ArrayList<>(pending);
        pending.clear();
        return others;
    }

    /** Sends one call and waits for its first callback. */
    public Result call(String service, String action, Object... args) throws Exception {
        // Waits up to ten seconds and returns null if no callback came; later callbacks of a kept
        // call stay in `pending`.
        return next(send(service, action, new JSONArray(args)), 10000);
    }

    public void close() {
        // Runs the activity through pause, stop and destroy, so the app's teardown runs before the
        // next test.
        controller.pause().stop().destroy();
    }
}
