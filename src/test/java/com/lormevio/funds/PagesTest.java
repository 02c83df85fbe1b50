/*
 * Drives the home screen under Robolectric into three web-backed screens and checks that each ends
 * with the app's web view loading the expected page URL. The three screens are the all-services
 * list, the policy news pager reached by dragging past the end of the home feed, and a news
 * article. The shared loaded helper reads that URL from the web view's shadow. The article test
 * also calls the page's script bridge by reflection and polls the same place for the reply.
 */
package com.lormevio.funds;

import static com.lormevio.funds.HomeTest.click;
import static com.lormevio.funds.HomeTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lormevio.stubs.HomeRoutes;
import com.lormevio.ui.WebView.InvokeWebView;
import com.lormevio.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.List;

/** All services, policy news and web pages. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    /**
     * Pages are addressed by title in the t parameter; for example the services entry must load
     * Config.DOMAIN + HomeRoutes.PAGE + "?t=公积金百科", while pages opened from the news lists also
     * carry "&v=2.0.0".
     */
    private static final String PAGE = HomeRoutes.PAGE + "?t=";

    @Test
    public void allServicesShowsTheBackendsGroupsWhoseEntriesOpenTheirTargets() {
        FundHomeActivity home = HomeTest.launch();
        click(home.findViewById(R.id.gjj_entry), "全部服务");
        ServiceCenterActivity services = StartTest.followTo(home, ServiceCenterActivity.class);
        ViewGroup groups = services.findViewById(R.id.group_layout);
        // The groups arrive asynchronously, so the test polls until the single header and the
        // three entry rows are bound before clicking anything.
        Wait.until(() -> texts(groups, R.id.gjj_service_header).equals(List.of("公积金")));
        Wait.until(() -> texts(groups, R.id.home_entry_item_desc).size() == 3);

        // Both entries are clicked in the services screen's own groups view; each followTo then
        // picks up the screen that click started.
        click(groups, "房贷计算器");
        StartTest.followTo(services, LoanCalculatorActivity.class);
        click(groups, "公积金百科");
        assertEquals(Config.DOMAIN + PAGE + "公积金百科", loaded(StartTest.followTo(services, WebActivity.class)));
    }

    @Test
    public void pullingTheHomeNewsOpensPolicyNewsWhoseTabsListNewsAndPolicy() {
        FundHomeActivity home = HomeTest.launch();
        View scroll = home.findViewById(R.id.gjj_content_scrollview);
        // Scrolls past the end so the drag below starts at the bottom of the feed, where pulling
        // further up opens the policy news screen.
        scroll.scrollTo(0, 100000);
        long t = SystemClock.uptimeMillis();
        // A synthetic upward drag: down at y=400, then moves at y=380, 360, … 20 (19 events, 20 px
        // apart), then up at y=0, all stamped with the same time.
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int y = 380; y > 0; y -= 20) {
            scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 0, 0));
        Wait.until(() -> true);
        PolicyNewsActivity policyNews = StartTest.followTo(home, PolicyNewsActivity.class);

        ViewPager pager = policyNews.findViewById(R.id.pager);
        // Child 0 of the pager is read as the news tab and child 1 as the policy tab, and each is
        // recognised by the one subtitle it shows.
        ViewGroup newsTab = (ViewGroup) pager.getChildAt(0);
        Wait.until(() -> texts(newsTab, R.id.notice_subtitle).equals(List.of("公积金贷款额度调整")));
        click(policyNews.findViewById(R.id.topswitch), "政策法规");
        ViewGroup policyTab = (ViewGroup) pager.getChildAt(1);
        Wait.until(() -> texts(policyTab, R.id.notice_subtitle).equals(List.of("住房公积金缴存新规")));

        click(policyTab, "住房公积金缴存新规");
        WebActivity web = StartTest.followTo(policyNews, WebActivity.class);
        // A policy article opens under the fixed list title, while the article's own title is what
        // goes into the URL.
        assertEquals("最新政策", web.getTitle().toString());
        assertEquals(Config.DOMAIN + PAGE + "住房公积金缴存新规&v=2.0.0", loaded(web));
    }

    @Test
    public void aHomeNewsPageOpensInTheAppsWebViewWhichFetchesPagesOfThisMachineForItsScript() throws Exception {
        FundHomeActivity home = HomeTest.launch();
        ViewGroup news = home.findViewById(R.id.news_list);
        Wait.until(() -> texts(news, R.id.notice_subtitle).contains("公积金贷款额度调整"));
        click(news, "公积金贷款额度调整");
        WebActivity web = StartTest.followTo(home, WebActivity.class);
        WebView view = web.findViewById(R.id.alipay_web_view);
        // The article view must be the InvokeWebView subclass, whose bridge registered as jsobj is
        // exercised below.
        assertTrue(view instanceof InvokeWebView);
        assertEquals(Config.DOMAIN + PAGE + "公积金贷款额度调整&v=2.0.0", loaded(web));

        // the page's script asks the app to fetch a page and gets its body back
        Object bridge = shadowOf(view).getJavascriptInterface("jsobj");
        // The bridge is only held as Object here, so its jsCallback(String) is found and called by
        // reflection; setAccessible lets the call through even if the bridge class itself is not
        // public.
        Method call = bridge.getClass().getMethod("jsCallback", String.class);
        call.setAccessible(true);
        // The JSON array carries "get", the page URL, "utf8" and the name "done"; the wait below
        // shows the reply being handed back to the page under that name.
        call.invoke(bridge, "[\"get\",\"" + Config.DOMAIN + PAGE + "fetched\",\"utf8\",\"done\"]");
        // The reply is loaded into the same web view as a javascript: URL, so it replaces the
        // article URL as the last loaded one; it begins with the callback name and the prefixed
        // HTML body.
        Wait.until(() -> loaded(web).startsWith("javascript:osCallback('done', \"CYGJJ200<html>"));
        assertTrue(loaded(web).contains("<h1>fetched</h1>"));
    }

    /**
     * Reads what the web view last loaded through Robolectric's ShadowWebView, which records page
     * URLs and javascript: calls alike.
     */
    static String loaded(WebActivity web) {
        return ((ShadowWebView) shadowOf((WebView) web.findViewById(R.id.alipay_web_view))).getLastLoadedUrl();
    }
}
