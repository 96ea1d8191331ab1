/*
 * Shows the device's settings page in a WebView. The page comes from the host that AuthCommand
 * returns, with the resource locale as a query parameter. After each page load, a script hooks the
 * title-bar back button so that a click calls the ButtonRecognizer bridge, which finishes the
 * activity. The hardware back key steps through WebView history first. An HTTP status other than
 * 200 sets an error flag.
 */
package com.jalrerel.hqxlivestream.settings;

import com.jalrerel.hqxlivestream.ReelCommand.AuthCommand;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalrerel.hqxlivestream.BaseActivity;
import com.jalrerel.hqxlivestream.R;

import java.util.Locale;

public final class WebViewActivity extends BaseActivity {

    private WebView webView;

    private String locale;
    private boolean pageError;

    /**
     * Built when the activity is constructed, so the host is read once per instance; the locale is
     * added in onCreate.
     */
    private final String baseUrl = "http://" + AuthCommand.getHost() + "/csx/settings/info?locale=";

    private final String logTag = WebViewActivity.class.getSimpleName();

    public WebViewActivity() {
        super();
        // This default holds only until onCreate replaces it with the resource locale.
        this.locale = "en_US";
    }

    @Override
    public void onCreate(Bundle bis) {
        super.onCreate(bis);
        this.setContentView(R.layout.activity_webview);
        Locale resLocale = this.getResources().getConfiguration().locale;
        // Language and country are joined by an underscore; German in Germany gives "de_DE", so
        // the URL ends in "locale=de_DE".
        this.locale = resLocale.getLanguage() + "_" + resLocale.getCountry();
        this.webView = (WebView) this.findViewById(R.id.webview);
        Log.i(this.logTag, "Locale: " + this.locale);
        WebView view = webView;
        if (view != null) {
            // The client is set before loading, so its page-finished and URL callbacks apply from
            // the first load.
            view.setWebViewClient(new ScriptInjectingClient());
        }

        WebSettings settings = webView != null ? webView.getSettings() : null;
        if (settings != null) {
            // JavaScript must be enabled for the injected script and the bridge calls to run.
            settings.setJavaScriptEnabled(true);
        }

        WebSettings storageSettings = webView != null ? webView.getSettings() : null;
        if (storageSettings != null) {
            storageSettings.setDomStorageEnabled(true);
        }

        if (webView != null) {
            webView.loadUrl(baseUrl + locale);
        }

        if (webView != null) {
            // Registered under ButtonRecognizer, the name the injected script calls.
            webView.addJavascriptInterface(new ButtonRecognizerBridge(this), "ButtonRecognizer");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed. It moves back in page history while that is possible
        // and closes the activity only on the first page.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) webView.goBack();
            else this.finish();
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public final boolean getPageError() {
        return pageError;
    }

    public final String getLogTag() {
        return logTag;
    }

    public final void setPageError(boolean pageError) {
        this.pageError = pageError;
    }

    private final class ScriptInjectingClient extends WebViewClient {

        public ScriptInjectingClient() {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i(logTag, url + " is finished loading");
            injectScript(this.buildScript());
        }

        @Override
        public void onReceivedHttpError(WebView view,
                                        WebResourceRequest request,
                                        WebResourceResponse errorResponse) {
            // This callback exists only from API 23. The flag is set on the first response whose
            // status is not 200 and is not cleared here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean statusOk = errorResponse != null && errorResponse.getStatusCode() == 200;
                if (!statusOk && !getPageError()){
                    setPageError(true);
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(logTag, url + " override?");
            // Every navigation stays in this WebView, and returning true marks the URL as handled.
            view.loadUrl(url);
            return true;
        }

        public final void injectScript(String javascript) {
            WebView view = webView;
            if (view != null) {
                // Runs the script in the current page by loading it as a javascript: URL.
                view.loadUrl("javascript:" + javascript);
            }

        }

        public final String buildPreamble(){
            return "var buttons = document.getElementsByClassName('title-bar-container');\n";
        }

        // Hooks the title bar buttons so a click calls back into ButtonRecognizer
        public final String buildScript(){
            // Only elements of class title-bar-container whose id is menu-title-bar-back-button
            // get the click handler. The string they pass to boundMethod is ignored.
            return    this.buildPreamble() + "for(var i = 0; i < buttons.length; i++){\n" +
                    "\tvar buttonId = buttons[i].id;\n" +
                    "\tif(buttonId === 'menu-title-bar-back-button'){\n" +
                    "\tbuttons[i].onclick = function(){ console.log('Detected click on ' + buttonId); ButtonRecognizer.boundMethod('button clicked'); };\n" +
                    "\t}\n" +
                    "}";
        }

    }

    // Exposed to the page's JavaScript as ButtonRecognizer
    public final class ButtonRecognizerBridge {
        private final Context context;

        public ButtonRecognizerBridge(Context ctx){
            this.context = ctx;
        }

        @JavascriptInterface
        public final void boundMethod(String message){
            // Finishes the hosting activity whatever message arrives.
            finish();
        }

    }
}
