/*
 * Robolectric tests that launch MainActivity with chosen intents and check the WebView it puts as
 * the first child of the content view. The launch, web and config helpers build the activity
 * through setup, pull out that WebView and call the page-facing bridge registered as
 * AndroidConfig. The tests cover the start URL and settings, asset serving, where the screen value
 * comes from, the API base override and back navigation.
 */
package in.melretor.jathakam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Start page every test expects, and the prefix that screen query strings and fragments are
     * added to.
     */
    private static final String START = "https://appassets.androidplatform.net/assets/index.html";

    private static ActivityController<MainActivity> launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static WebView web(ActivityController<MainActivity> c) {
        // Relies on the WebView being the only or first child of android.R.id.content, not wrapped
        // in another layout.
        return (WebView) ((ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    // Calls an AndroidConfig method as the page would.
    private static String config(ActivityController<MainActivity> c, String name) throws Exception {
        Object bridge = shadowOf(web(c)).getJavascriptInterface("AndroidConfig");
        Method m = bridge.getClass().getMethod(name);
        // Lets the call work even when the bridge's class is not public.
        m.setAccessible(true);
        return (String) m.invoke(bridge);
    }

    @Test
    public void launchLoadsStartPageWithScriptAndStorage() {
        WebView web = web(launch(new Intent()));
        assertEquals(START, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getDomStorageEnabled());
        assertEquals(0xff7a1014, shadowOf(web).getBackgroundColor());
    }

    @Test
    public void clientServesAssetsAndLeavesOtherUrlsToTheNetwork() throws Exception {
        WebView web = web(launch(new Intent()));
        // The client is fetched from the shadow so it can be called directly, without a real
        // network load.
        WebResourceResponse page = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request(START));
        assertEquals("text/html", page.getMimeType());
        assertTrue(new String(page.getData().readAllBytes(), "UTF-8").contains("AndroidConfig"));
        // A null response leaves the request to the WebView's normal loading.
        assertNull(shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request("https://chart-api.example/x")));
    }

    private static WebResourceRequest request(String url) {
        // The proxy answers every interface method with the parsed Uri, so it only suits clients
        // that call getUrl alone.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (p, m, a) -> Uri.parse(url));
    }

    @Test
    public void screenFromDataThenExtraIsEncodedIntoStartUrl() {
        // The data URI wins over the extra "x" here, and the space comes back as %20 in both the
        // query and the fragment.
        Intent data = new Intent().setData(Uri.parse("x:/?screen=birth%20chart")).putExtra("screen", "x");
        // Expected result is START + "?screen=birth%20chart#birth%20chart".
        assertEquals(START + "?screen=birth%20chart#birth%20chart", shadowOf(web(launch(data))).getLastLoadedUrl());
        Intent extra = new Intent().putExtra("screen", "match");
        assertEquals(START + "?screen=match#match", shadowOf(web(launch(extra))).getLastLoadedUrl());
    }

    @Test
    public void apiBaseTakesHttpExtraOnDebuggableBuildElseDefault() throws Exception {
        Intent local = new Intent().putExtra("api_base", "http://127.0.0.1:8080");
        // On a non-debuggable build the http extra is ignored and the default base is returned.
        assertEquals("https://chart-api.example", config(launch(local), "apiBase"));
        // The flag is set only after the first assertion, so the same intent gives both outcomes
        // in order.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals("http://127.0.0.1:8080", config(launch(local), "apiBase"));
        // Even on a debuggable build, a non-http scheme falls back to the default.
        assertEquals("https://chart-api.example", config(launch(new Intent().putExtra("api_base", "ftp://x")), "apiBase"));
    }

    @Test
    public void langIsAppLangString() throws Exception {
        assertEquals("en", config(launch(new Intent()), "lang"));
    }

    @Test
    public void screenPrefersExtraThenDataElseEmpty() throws Exception {
        Intent both = new Intent().setData(Uri.parse("x:/?screen=data")).putExtra("screen", "extra");
        // For the bridge the order is reversed from the start URL: the extra beats the data URI.
        assertEquals("extra", config(launch(both), "screen"));
        assertEquals("data", config(launch(new Intent().setData(Uri.parse("x:/?screen=data"))), "screen"));
        // With neither source present, screen is an empty string, not null.
        assertEquals("", config(launch(new Intent()), "screen"));
    }

    @Test
    public void newIntentReloadsWithItsScreen() throws Exception {
        ActivityController<MainActivity> c = launch(new Intent());
        c.newIntent(new Intent().putExtra("screen", "panchang"));
        assertEquals(START + "?screen=panchang#panchang", shadowOf(web(c)).getLastLoadedUrl());
        // The bridge reports the new intent's screen, not the one from launch.
        assertEquals("panchang", config(c, "screen"));
    }

    @Test
    public void backWalksHistoryThenLeaves() {
        ActivityController<MainActivity> c = launch(new Intent());
        ShadowWebView web = shadowOf(web(c));
        web.setCanGoBack(true);
        c.get().onBackPressed();
        // With history, back calls goBack once and keeps the activity open.
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(c.get().isFinishing());
        web.setCanGoBack(false);
        c.get().onBackPressed();
        // Without history, back finishes the activity.
        assertTrue(c.get().isFinishing());
    }
}
