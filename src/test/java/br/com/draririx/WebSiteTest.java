/*
 * Drives UIWebSite under Robolectric: the screen is started with an address that has no scheme,
 * then the test calls its WebViewClient directly, as the WebView would, to check the progress bar,
 * the title in the custom action bar, which links leave the page, and how the back key and the
 * bar's first icon close the screen.
 */
package br.com.draririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

/* Job 69: a web page inside the app (a place's site, as Details opens it). */
public class WebSiteTest extends AppTest {

    @Test
    public void aPageOpensWithItsTitleHandsMailLinksToTheSystemAndBackWalksItsHistory() {
        // The extra's key is UIWebSite.class.toString(), so the screen must read the address back
        // with that same key.
        Intent intent = new Intent(app, UIWebSite.class).putExtra(UIWebSite.class.toString(), "www.barzedo.example");
        UIWebSite site = Robolectric.buildActivity(UIWebSite.class, intent).setup().get();
        WebView web = (WebView) site.findViewById(R.id.wvSite);
        ShadowWebView page = shadowOf(web);
        WebViewClient client = page.getWebViewClient();
        String url = "http://www.barzedo.example";
        assertEquals(url, page.getLastLoadedUrl());

        View bar = site.getActionBar().getCustomView();
        client.onPageStarted(web, url, null);
        assertEquals(View.VISIBLE, bar.findViewById(R.id.pbWeb).getVisibility());
        client.onPageFinished(web, url);
        assertEquals(View.GONE, bar.findViewById(R.id.pbWeb).getVisibility());
        assertEquals(web.getTitle(), ((TextView) bar.findViewById(R.id.tvTitle)).getText().toString());

        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:contato@barzedo.example"));
        Intent mail = shadowOf(site).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:contato@barzedo.example", mail.getDataString());
        // sem app que abra o telefone, o link não derruba a tela
        shadowOf(app).checkActivities(true);
        // With activity checking on, starting a tel intent that nothing resolves would throw, so
        // true here means the link was still taken from the WebView without a crash.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:1130852000"));
        assertFalse(client.shouldOverrideUrlLoading(web, url + "/cardapio"));
        // After the mail intent was read, neither the unresolved tel link nor the followed http
        // page started anything.
        assertNull(shadowOf(site).getNextStartedActivity());

        // o link seguido entra no histórico: voltar volta a página, depois fecha a tela
        page.pushEntryToHistory(url);
        page.pushEntryToHistory(url + "/cardapio");
        site.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With two history entries, the first back key goes back one page and must not finish the
        // screen.
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(site.isFinishing());
        bar.findViewById(R.id.ivActionOne).performClick();
        assertTrue(site.isFinishing());
    }
}
