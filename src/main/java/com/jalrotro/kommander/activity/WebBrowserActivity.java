/*
 * Shows an in-app browser for one media item, whose JSON arrives in the launching intent's "data"
 * extra. Each history update sends the new URL to the remote side through the WSClient taken from
 * ServiceLocator and, on success, stores it in the media item. Visited pages are listed in a popup
 * and written as JSON to a cache-directory file, keeping at most 100 entries. Page sessionStorage
 * is captured on destroy into a static map keyed by host and written back into pages of that host
 * on load events. A connection-change event on the EventBus closes the activity.
 */
package com.jalrotro.kommander.activity;

import adapter.BaseRecyclerAdapter;
import adapter.ItemHolder;
import adapter.MenuItem;
import adapter.OnItemClickListener2;

import event.ConnectionChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.result.DisplayUtils;
import app.result.JsonUtils;
import app.result.OptionalValue;
import app.result.ServiceLocator;
import app.result.ViewUtils;

import logging.Logger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.http.WSClient;
import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.model.Media;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The suppressed lint checks match the JavaScript enabling done in initViews.
 */
@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
public class WebBrowserActivity extends BaseActivity {

    @BindView(R.id.et_edittext)
    EditText mEditText;
    @BindView(R.id.btn_clear)
    View btnClear;
    @BindView(R.id.goBack)
    View goBack;
    @BindView(R.id.goForward)
    View goForward;
    protected ProgressBar progressBar;
    protected WebView webView;
    private Media media;
    private BaseRecyclerAdapter historyAdapter;
    public WSClient wsClient;
    private boolean destroyed = false;
    // sessionStorage JSON saved per host
    static Map sessionStorages = new HashMap();
    @Override
    public int getLayoutId() {
        return R.layout.activity_web_browser;
    }

    @Override
    public void initViews() {
        // The located service is cast to WSClient; the EventBus registration made here is undone
        // in onDestroy.
        wsClient = (WSClient) ServiceLocator.get();
        EventBus.getDefault().register(this);
        overridePendingTransition(android.R.anim.fade_in, R.anim.translate_dialog_exit);
        this.webView = findViewById(R.id.webView);
        this.progressBar = findViewById(R.id.pb_progress);
        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUserAgentString(" Mozilla/5.0 (Linux;wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/74.0.3729.136 Safari/537.36");
        settings.setJavaScriptEnabled(true);
        // Third-party cookies are accepted for this WebView only, alongside the DOM storage and
        // JavaScript enabled above.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        // The intent is expected to carry the media as JSON under "data"; getUrl is called on the
        // parsed result directly, and a null URL leaves the page blank.
        String str = getIntent().getStringExtra("data");
        media = JsonUtils.getGson().fromJson(str, Media.class);
        String url = media.getUrl();
        if (url != null) webView.loadUrl(url);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the field holds text.
                btnClear.setVisibility(s.length() != 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_GO:
                        String url = v.getText().toString().trim();
                        if (url.length() == 0) {
                            return true;
                        }
                        Uri uri = Uri.parse(url);
                        String scheme = uri.getScheme();
                        if (scheme == null) {
                            uri = Uri.parse("http://" + url);
                            scheme = uri.getScheme();
                            if ("http".equals(scheme)) {
                                webView.loadUrl("http://" + url);
                                return false;
                            }
                        } else if (scheme.equals("http") || scheme.equals("https")) {
                            webView.loadUrl(url);
                        }
                        break;
                }
                return false;
            }
        });
        // The list starts from the saved history; getItemCount shows at most 100 rows even if the
        // backing list grows longer before it is saved.
        historyAdapter = new BaseRecyclerAdapter(R.layout.item_browser_history, WebData.getAll(context)) {
            @Override
            public int getItemCount() {
                return Math.min(super.getItemCount(), 100);
            }

            @Override
            protected void convert(ItemHolder holder, Object o) {
                bindData(holder, (WebData) o);
            }

            protected void bindData(ItemHolder holder, WebData data) {
                // The colour is an opaque dark grey in ARGB form.
                holder.setTextColor(R.id.tv_details, 0xff333333);
                holder.setText(R.id.tv_details, data.title + " -- " + data.url);
                holder.setVisible(R.id.iv_check, false);
            }
        };
    }

    @OnClick(R.id.goBack)
    void goBack() {
        webView.goBack();
    }

    @OnClick(R.id.goForward)
    void goForward() {
        webView.goForward();
    }

    @OnClick(R.id.btn_clear)
    void clearText() {
        mEditText.setText(null);
    }

    // Any connection change closes the browser; MAIN delivery makes finish run on the UI thread.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionChanged(ConnectionChangedEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Runs after super.onDestroy; the storage arrives later through the evaluateJavascript
        // callback.
        saveSessionStorage();
    }


    private void saveSessionStorage() {
        Logger.d("get session");
        // The script returns sessionStorage as a JSON string, which evaluateJavascript hands to
        // the callback JSON-encoded again, as a quoted string literal.
        webView.evaluateJavascript("(function(){return JSON.stringify(sessionStorage);})();", this::storeSessionStorage);
    }

    private void storeSessionStorage(String str) {
        try {
            Uri uri = Uri.parse(webView.getUrl());
            Logger.d(uri.getHost(), str);
            // Gson unwraps that outer quoting, so a quoted, escaped literal becomes plain JSON
            // such as {"k":"v"}.
            str = JsonUtils.getGson().fromJson(str, String.class);
            Logger.d(uri.getHost(), str);
            // Built only as a check: invalid JSON throws here, so put is skipped and any earlier
            // entry for the host stays.
            JSONObject obj = new JSONObject(str);
            // Keyed by host alone, so pages with different paths on one host share and overwrite
            // one entry.
            sessionStorages.put(uri.getHost(), str);
        } catch (Exception e) {
            Logger.d(e);
        }
    }

    private void restoreSessionOnUi(String url) {
        restoreSessionStorage(url);
    }

    private void restoreSessionStorage(String url) {
        if (destroyed) {
            return;
        }
        // Calls made off the main thread are reposted to the main looper through
        // restoreSessionOnUi, which re-enters this method on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> restoreSessionOnUi(url));
            return;
        }
        Uri uri = Uri.parse(url);
        // A host with no captured storage leaves the page untouched.
        String str = (String) sessionStorages.get(uri.getHost());
        if (str == null) {
            return;
        }

        try {
            JSONObject obj = new JSONObject(str);
            Iterator<String> iterator = obj.keys();
            StringBuilder sb = new StringBuilder();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = obj.optString(key);
                // Empty values are skipped: {"a":"1","b":""} yields only
                // sessionStorage.setItem("a","1");.
                if (value.length() > 0) {
                    // JSONObject.quote escapes key and value as string literals, so quotes or
                    // backslashes in stored data cannot break the script.
                    sb.append("sessionStorage.setItem(").append(JSONObject.quote(key)).append(",").append(JSONObject.quote(value)).append(");");
                }
            }
            // All entries go into one script call; with none kept, an empty script is evaluated.
            webView.evaluateJavascript(sb.toString(), null);
        } catch (Exception e) {
            Logger.d(e);
        }
    }

    @OnClick(R.id.btn_close)
    void onClose() {
        finish();
    }

    @OnClick(R.id.btn_history)
    void history(View anchorView) {
        // A new popup is inflated on each click but shares historyAdapter, so rows reflect the
        // current in-memory history.
        View contentView = View.inflate(context, R.layout.popup_browser_history, null);
        RecyclerView rv_list = contentView.findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(context));
        PopupWindow popup = ViewUtils.createPopup(contentView);
        rv_list.setAdapter(historyAdapter);
        rv_list.addOnItemTouchListener(new OnItemClickListener2() {
            @Override
            public void onItemClick(MenuItem view, View v, int position) {
                popup.dismiss();
                // The position indexes the adapter data, which is newest first because
                // onPageFinished inserts at the front.
                WebData data = (WebData) historyAdapter.getItem(position);
                webView.loadUrl(data.url);
                popup.dismiss();
            }
        });
        // The popup is placed under the clicked history button, which ButterKnife passes in as
        // anchorView.
        ViewUtils.showBelow(popup, anchorView);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // Reacts to navigation by syncing the toolbar, reporting URLs, recording history and
    // reapplying sessionStorage; restoreSessionStorage runs on history updates, page starts and
    // page finishes, so one navigation may set items more than once.
    public class PageWebViewClient extends WebViewClient {
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            // The back and forward buttons are re-enabled or disabled on every history change to
            // match the WebView's stack.
            goBack.setEnabled(webView.canGoBack());
            goForward.setEnabled(webView.canGoForward());
            mEditText.setText(url);
            // Sends a setUrl message with the media id; the local media URL changes only on
            // success, and errors are only logged.
            wsClient.requestAs(KommanderMsg.setUrl(media.getId(), url), Object.class)
                    .subscribe(v -> updateMediaUrl(url, (OptionalValue) v), e -> PageWebViewClient.logError((Throwable) e));
            restoreSessionStorage(url);
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        private void updateMediaUrl(String url, OptionalValue v) {
            // The reply value is ignored; success alone triggers the update.
            media.setUrl(url);
        }

        private static void logError(Throwable e) {
            Logger.d("setUrl error", String.valueOf(e));
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.d("-----", url);
            restoreSessionStorage(url.toString());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // equals compares only url, so remove drops any older entry for this URL before it is
            // re-added first: visiting A with history [B, A] gives [A, B].
            WebData data = new WebData();
            data.url = url;
            data.title = view.getTitle();
            historyAdapter.getData().remove(data);
            historyAdapter.getData().add(0, data);
            historyAdapter.notifyDataSetChanged();
            // The whole list is saved, cut to the first 100 entries by WebData.save.
            WebData.save(context, historyAdapter.getData());
            restoreSessionStorage(url);
        }

        //对于将要加载的url做出反应
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.d(url);
            // Any non-HTTP(S) URL, such as "tel:123", is handed to the system with ACTION_VIEW; a
            // failure such as no matching app is ignored, and returning true keeps the WebView
            // from loading it.
            if (url.toLowerCase().startsWith("http://") == false && url.toLowerCase().startsWith("https://") == false) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                }
                return true;
            }
            return false;
        }

    }

    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Below 100 the bar is made visible and follows the progress; at 100 it is set full, a
            // one-second fade from opaque to transparent starts, and the bar is hidden.
            if (newProgress < 100) {
                //网页没加载完
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            } else {
                progressBar.setProgress(100);
                //透明变化
                AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setDuration(1000);
                progressBar.startAnimation(animation);
                progressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            setTitle(title);//设置应用栏的标题文本为网页名称
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
            // setCompoundDrawables draws using the drawable's own bounds, so the icon is first
            // sized to an 18 dp square.
            Drawable drawable = new BitmapDrawable(icon);
            int px = DisplayUtils.dpToPx(18);
            drawable.setBounds(0, 0, px, px);
            mEditText.setCompoundDrawables(drawable, null, null, null);
        }
    }

    // @Keep preserves these field names so Gson can read and write the history file after code
    // shrinking.
    @Keep
    static class WebData {
        static final int MAX = 100;
        @Keep
        String url;
        @Keep
        String title;
        @Keep
        String favIcon;

        static File get(Context context) {
            // History lives in the cache directory, so the system may delete it, and getAll then
            // starts empty.
            return new File(context.getCacheDir(), "web_history");
        }

        static List<WebData> getAll(Context context) {
            try {
                // When the file cannot be found, an empty list is returned instead.
                return JsonUtils.readTyped(get(context), new TypeToken<List<WebData>>() {
                }.getType());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return new ArrayList<>();
            }
        }

        static void save(Context context, List<WebData> array) {
            // subList keeps the first MAX entries, the newest ones given the insert-at-front
            // order.
            array = array.subList(0, Math.min(MAX, array.size()));
            try {
                JsonUtils.writeObject(array, get(context));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Identity is the URL alone, so entries with different titles for one URL are equal, and
         * hashCode hashes the same field.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof WebData)) {
                return false;
            }
            WebData webData = (WebData) o;
            return url.equals(webData.url);
        }

        @Override
        public int hashCode() {
            return Objects.hash(url);
        }
    }
}
