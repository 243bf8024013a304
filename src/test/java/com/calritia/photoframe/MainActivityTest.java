/*
 * Robolectric tests for the main menu's buttons and its back key. Each tap goes through tap, which
 * clicks a view, drains the looper and returns the intent that was started, or null. onlyAppsFor
 * switches on strict activity checking and registers resolvers for chosen intents, so a test can
 * control which targets exist and see which one the menu falls back to.
 */
package com.calritia.photoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.calritia.dual.photo.frame.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    private MainActivity main;

    @Before
    public void openMainMenu() {
        main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        idle();
    }

    /**
     * Returns null when the click started nothing. The null checks in the dual/single and
     * more-apps tests depend on this.
     */
    private Intent tap(int id) {
        main.findViewById(id).performClick();
        idle();
        return nextStarted(main);
    }

    /** Only apps that take these intents are installed: starting any other throws ActivityNotFoundException. */
    private static void onlyAppsFor(Intent... intents) {
        // Once checkActivities is on, any intent without a registered ResolveInfo fails to start.
        // Calling this with no intents therefore leaves nothing startable.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (Intent intent : intents) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "app";
            info.activityInfo.name = "app.Main";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
        }
    }

    @Test
    public void dualAndSingleFrameGoThroughInterstitialToSelectFrame() {
        // Both buttons open SelectFrameActivity and differ only in the lower-case "category"
        // extra. The final null shows that each tap started exactly one activity.
        Intent dual = tap(R.id.ivDualFrame);
        assertEquals(SelectFrameActivity.class.getName(), dual.getComponent().getClassName());
        assertEquals("dual", dual.getStringExtra("category"));
        assertEquals("single", tap(R.id.ivSingleFrame).getStringExtra("category"));
        assertNull(nextStarted(main));
    }

    @Test
    public void myCreationOpensMyCreation() {
        assertEquals(MyCreationActivity.class.getName(), tap(R.id.ivMyCreation).getComponent().getClassName());
    }

    @Test
    public void rateOpensStorePageOrBrowser() {
        String store = "details?id=com.calritia.dual.photo.frame";
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + store));
        // When only the browser URL resolves, rate falls back to it. Once the market scheme
        // resolves too, the market link is the one started.
        onlyAppsFor(browser);
        assertEquals(browser.getData(), tap(R.id.ivRateApp).getData());
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + store));
        onlyAppsFor(browser, market);
        assertEquals(market.getData(), tap(R.id.ivRateApp).getData());
    }

    @Test
    public void moreAppsOpensStoreSearchOrToasts() {
        // Without strict checks any intent starts, so the store search opens. After onlyAppsFor()
        // with no intents nothing resolves, and a toast is shown instead.
        Intent search = tap(R.id.ivMoreApp);
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertEquals("https://play.google.com/store/search?q=pub:Example+Studio&c=apps", search.getDataString());
        onlyAppsFor();
        assertNull(tap(R.id.ivMoreApp));
        assertEquals("Activity not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerOpensItsStoreLink() {
        assertEquals("market://details?id=com.example.goodmorning", tap(R.id.ivAdBanner).getDataString());
    }

    @Test
    public void backGoesToHomeScreen() {
        // Back starts the home screen rather than finishing, so the menu activity stays alive
        // underneath.
        main.onBackPressed();
        Intent home = nextStarted(main);
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }
}
