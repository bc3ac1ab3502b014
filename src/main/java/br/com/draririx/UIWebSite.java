package br.com.draririx;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.draririx.helper.ActivityBase;
import br.com.draririx.helper.Layouts;
import br.com.draririx.helper.Utils;

public class UIWebSite extends ActivityBase {

    /**
     * Intent extra key for an optional fixed title; when it is absent, the title may be filled in
     * from the loaded page.
     */
    public static String TITLE = "titulo";
    WebView wvSite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_website);

        wvSite = (WebView) findViewById(R.id.wvSite);
        wvSite.getSettings().setJavaScriptEnabled(true);
        wvSite.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        wvSite.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The custom action bar is installed by setCustomView before onCreate returns,
                // which is before any page-finished callback, so its views can be looked up here.
                TextView tvTitle = (TextView) getActionBar().getCustomView().findViewById(R.id.tvTitle);
                if (Utils.StringIsNullOrEmpty(tvTitle)) {
                    tvTitle.setText(view.getTitle());
                }

                hideProgress();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean returnValue;

                // mailto: and tel: links go to whatever app handles ACTION_VIEW, and returning
                // true stops the WebView from trying to load them. Other URLs follow the default
                // behavior and load in place.
                if (url.startsWith("mailto:") || url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // nenhum app do aparelho abre o link (um tablet sem discador)
                    }
                    returnValue = true;
                } else {
                    returnValue = super.shouldOverrideUrlLoading(view, url);
                }

                return returnValue;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgress();
            }
        });

        wvSite.loadUrl(formatURL(getIntent().getStringExtra(UIWebSite.class.toString())));

        setCustomView();
    }

    private String formatURL(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }

        return url;
    }

    private void showProgress() {
        getActionBar().getCustomView().findViewById(R.id.pbWeb).setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        getActionBar().getCustomView().findViewById(R.id.pbWeb).setVisibility(View.GONE);
    }

    public void setCustomView() {
        View view = Layouts.Inflate(this, R.layout.action_bar_5);

        ImageView ivActionOne = (ImageView) view.findViewById(R.id.ivActionOne);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        ImageView ivActionTwo = (ImageView) view.findViewById(R.id.ivActionTwo);

        ivActionOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        // A title passed through the TITLE extra is shown at once.
        if (getIntent().hasExtra(TITLE)) {
            String title = getIntent().getStringExtra(TITLE);
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }

        ivActionTwo.setVisibility(View.GONE);

        ActionBar actionBar = getActionBar();
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(view, lp);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        // The back key always goes through back(), so it steps back in the page history first and
        // finishes only when there is no history left.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    private void back() {
        if (wvSite.canGoBack()) {
            wvSite.goBack();
        } else {
            finish();
        }
    }
}
