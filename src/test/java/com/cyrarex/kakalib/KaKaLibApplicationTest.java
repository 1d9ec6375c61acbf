package com.cyrarex.kakalib;

import static com.cyrarex.kakalib.ScanTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.cyrarex.kakalib.host.KakaLookupServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KaKaLibApplicationTest {

    @After
    public void tearDown() {
        System.clearProperty("kakalib.appkey");
        System.clearProperty("kakalib.appsecret");
    }

    @Test
    public void initCachesTheServersListsOnlyWithAnAppKey() throws Exception {
        KakaLookupServer.start();
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences cache = app.getSharedPreferences("kakalib", Context.MODE_PRIVATE);

        KaKaLibApplication.init(app);
        waitFor("no-key toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(cache.contains("white_hosts"));

        System.setProperty("kakalib.appkey", "test-key");
        System.setProperty("kakalib.appsecret", "test-secret");
        KaKaLibApplication.init(app);
        waitFor("cached lists", () -> cache.contains("white_hosts") && cache.contains("huoyan_pr_msg"));
        assertEquals("shop.example.com\nmall.example.com", cache.getString("white_hosts", null));
        assertEquals("Scan posters and price tags with the scanner app", cache.getString("huoyan_pr_msg", null));
    }
}
