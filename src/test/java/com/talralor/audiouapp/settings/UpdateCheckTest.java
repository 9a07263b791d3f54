/*
 * Checks the update query that MainActivity makes at start on a device branded vivo with the
 * com.bbk.appstore package installed. Each test points the system property vivo.api.url at a local
 * endpoint, and tearDown clears it. The checks cover the signed JSON body the query sends, the
 * store intent opened for a newer version, silence for an equal or older version or a nonzero
 * code, the cached token sent as a header, and the version compare by dotted part. A different
 * brand must make no request at all.
 */
package com.talralor.audiouapp.settings;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.talralor.audiouapp.TestSteps;
import com.talralor.audiouapp.model.api.vivo.VoviUtil;
import com.talralor.audiouapp.view.activity.MainActivity;
import com.talralor.library.utils.CacheUtils;
import com.vivo.appstore.StandInStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /**
     * This app's package: it is the key in the store's version map and the id in the expected
     * store link.
     */
    private static final String PKG = "com.talralor.audiouapp";
    /**
     * Kept as a field so that both a second start in one test and tearDown can stop it.
     */
    private StandInStore store;

    @Before
    public void setUp() throws Exception {
        // Registers the vivo app store as an installed package, since the store intent is expected
        // to target that package.
        PackageInfo appStore = new PackageInfo();
        appStore.packageName = "com.bbk.appstore";
        appStore.applicationInfo = new ApplicationInfo();
        appStore.applicationInfo.packageName = appStore.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(appStore);
        ShadowBuild.setBrand("vivo");
    }

    @After
    public void tearDown() {
        // Clears the property so that a URL set here does not reach tests that run later in the
        // same JVM.
        System.clearProperty("vivo.api.url");
        if (store != null) {
            store.stop();
        }
    }

    /** Starts the main screen against a stand-in store holding the given version of this app. */
    private MainActivity startAgainst(String storeVersion, int code) throws Exception {
        // sameOrOlderVersionOrErrorCodeDoesNothing starts twice, so the earlier store is stopped
        // before a new one replaces it.
        if (store != null) {
            store.stop();
        }
        store = new StandInStore(0, Collections.singletonMap(PKG, storeVersion));
        store.setCode(code);
        System.setProperty("vivo.api.url", store.getUrl());
        return Ui.startMain();
    }

    /** Waits for the query and its answer on the main thread; returns the intent started, if any. */
    private Intent answer(MainActivity main) throws Exception {
        // The loading dialog closes once the answer has been handled; by then exactly one request
        // must have arrived.
        TestSteps.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000); // loading dialog
        assertEquals(1, store.getRequests().size());
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void postsSignedParamsAndNewerVersionOpensVivoStore() throws Exception {
        MainActivity main = startAgainst("2.0", 0);
        TestSteps.until(() -> shadowOf(main).peekNextStartedActivity() != null, 10000);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("vivomarket://details?id=" + PKG + "&th_name=self_update", intent.getDataString());
        assertEquals("com.bbk.appstore", intent.getPackage());

        JsonObject body = new Gson().fromJson(store.getRequests().get(0), JsonObject.class);
        long timestamp = body.get("timestamp").getAsLong();
        assertTrue(body.get("account").getAsString().length() > 0);
        // Recomputes the sign from the package, the installed version "1.0", the brand and the
        // timestamp sent in the body, then checks it matches.
        assertEquals(VoviUtil.getSign(PKG, "1.0", "vivo", timestamp), body.get("sign").getAsString());
        assertEquals(VoviUtil.getBizParam(PKG, "1.0", "vivo"), body.get("bizParam").getAsString());
    }

    @Test
    public void sameOrOlderVersionOrErrorCodeDoesNothing() throws Exception {
        // Store version "1.0" equals the installed one, and "2.0" comes with code 1, so neither
        // start opens anything.
        assertNull(answer(startAgainst("1.0", 0)));
        assertNull(answer(startAgainst("2.0", 1)));
    }

    @Test
    public void cachedTokenGoesInTheTokenHeader() throws Exception {
        CacheUtils.getInstance().put("_user_token", "t-1");
        List<String> tokens = new CopyOnWriteArrayList<>();
        // A loopback server on a free port records the XX-Token header of each request and answers
        // with code 1, so no update follows.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/router/rest", exchange -> {
            // String.valueOf turns a missing header into "null", so the assertion below still
            // fails clearly.
            tokens.add(String.valueOf(exchange.getRequestHeaders().getFirst("XX-Token")));
            byte[] reply = "{\"code\":1}".getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        System.setProperty("vivo.api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            Ui.startMain();
            TestSteps.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000); // loading dialog
            assertEquals(Collections.singletonList("t-1"), tokens);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void dottedVersionsCompareByPart() throws Exception {
        // With installed "1.9" and store "1.10", a compare as text would find 1.10 older, but a
        // compare part by part gives 10 > 9, so the store must open.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(PKG).versionName = "1.9";
        MainActivity main = startAgainst("1.10", 0);
        TestSteps.until(() -> shadowOf(main).peekNextStartedActivity() != null, 10000);
    }

    @Test
    public void otherBrandOnOtherChannelMakesNoRequest() throws Exception {
        ShadowBuild.setBrand("samsung");
        startAgainst("2.0", 0);
        // No loading dialog was ever shown and the store saw no request.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(store.getRequests().isEmpty());
    }
}
