package in.melretor.jathakam;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.webkit.WebViewAssetLoader;

/**
 * Hosts the bundled web pages in a WebView, served from the app's assets.
 */
public class MainActivity extends Activity {

    // The chart API. On a debuggable build, an intent may override it with an "api_base" http(s) URL.
    private static final String DEFAULT_API = "https://chart-api.example";

    private WebView web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        web = new WebView(this);
        // Dark background shown before the first paint.
        web.setBackgroundColor(0xFF7A1014);
        setContentView(web);

        WebSettings s = web.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setAllowFileAccess(true);
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        // Web Inspector only on an android:debuggable build.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Expose the effective API base, the app's language and the requested screen to the page.
        web.addJavascriptInterface(new ApiBridge(), "AndroidConfig");

        // Serve bundled assets from a private https origin under `/assets/` instead of file://.
        final WebViewAssetLoader loader = new WebViewAssetLoader.Builder()
                .addPathHandler("/assets/", new WebViewAssetLoader.AssetsPathHandler(this))
                .build();
        web.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest req) {
                return loader.shouldInterceptRequest(req.getUrl());
            }
        });
        web.loadUrl(startUrl());
    }

    // The page the webview loads — a path under the bundled assets.
    private String startUrl() {
        String base = "https://appassets.androidplatform.net/assets/" + getString(R.string.start_path);
        // The screen may come as a "screen" query parameter on the intent data or as an
        // intent extra; the data form is checked first.
        Intent intent = getIntent();
        Uri data = intent == null ? null : intent.getData();
        String s = data == null ? null : data.getQueryParameter("screen");
        if ((s == null || s.isEmpty()) && intent != null)
            s = intent.getStringExtra("screen");
        if (s != null && !s.isEmpty()) {
            String screen = Uri.encode(s);
            base += "?screen=" + screen + "#" + screen;
        }
        return base;
    }

    // The chart API base the page talks to. On an android:debuggable build, an "api_base" intent
    // extra starting with https:// or http:// overrides the default; else DEFAULT_API.
    private String apiBase() {
        String base = getIntent() == null ? null : getIntent().getStringExtra("api_base");
        if (base != null && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                && (base.startsWith("https://") || base.startsWith("http://"))) return base;
        return DEFAULT_API;
    }

    // Read by the page as window.AndroidConfig.
    private final class ApiBridge {
        @JavascriptInterface
        public String apiBase() {
            return MainActivity.this.apiBase();
        }

        // The app's language, taken from a string resource.
        @JavascriptInterface
        public String lang() {
            return getString(R.string.app_lang);
        }

        // The screen requested for this launch, if any: the "screen" extra first, then the
        // "screen" query parameter of the intent data.
        @JavascriptInterface
        public String screen() {
            Intent i = MainActivity.this.getIntent();
            if (i == null) return "";
            String s = i.getStringExtra("screen");
            if (s != null && !s.isEmpty()) return s;
            Uri d = i.getData();
            if (d != null && d.getQueryParameter("screen") != null) return d.getQueryParameter("screen");
            return "";
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        web.loadUrl(startUrl());
    }

    // Back goes through the WebView's own history before leaving the activity.
    @Override
    public void onBackPressed() {
        if (web != null && web.canGoBack()) web.goBack();
        else super.onBackPressed();
    }
}
