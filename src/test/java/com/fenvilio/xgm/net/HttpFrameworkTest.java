package com.fenvilio.xgm.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.net.biz.BizLogin;
import com.fenvilio.xgm.net.biz.BizUpdateUser;
import com.fenvilio.xgm.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The request framework's branches, through the app's own request classes against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class HttpFrameworkTest {

    /** Records what a screen's receiver would hear, and on which thread. */
    static class Receiver implements BizResultReceiver {
        final List<String> calls = new ArrayList<String>();
        BizModel success;
        BizHSCErrorModel failure;
        boolean onMainThread = true;

        private void note(String what) {
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
            calls.add(what);
        }

        public void bizStarted(int bizID) {
            note("started");
        }

        public void bizSuccess(int bizID, BizModel model) {
            success = model;
            note("success");
        }

        public void bizFailed(int bizID, BizHSCErrorModel erorr) {
            failure = erorr;
            note("failed");
        }

        public void connectError(int bizID, ConnError error) {
            note("connectError");
        }
    }

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    @Test
    public void successEnvelopeReachesBizSuccess() {
        final Receiver r = new Receiver();
        new BizLogin(r, 1, null).doLogin("13800000001", "123456", "android:test");
        assertEquals("started", r.calls.get(0));
        TestSupport.waitFor(() -> r.calls.size() == 2);
        assertEquals("success", r.calls.get(1));
        assertTrue(r.onMainThread);
        assertTrue(r.success.getErrorCode() == null || r.success.getErrorCode().length() == 0);
    }

    @Test
    public void errorEnvelopeReachesBizSuccessWithItsCode() {
        final Receiver r = new Receiver();
        new BizLogin(r, 1, null).doLogin("13800000001", "wrong", "android:test");
        TestSupport.waitFor(() -> r.calls.size() == 2);
        assertEquals("success", r.calls.get(1));
        assertFalse(r.success.getErrorCode() == null || r.success.getErrorCode().length() == 0);
        assertNotNull(r.success.getMsg());
    }

    @Test
    public void non2xxReachesBizFailedWithItsStatus() {
        final Receiver r = new Receiver();
        new BizUpdateUser(r, 2, null).getUserInfo("no-such-token");
        TestSupport.waitFor(() -> r.calls.size() == 2);
        assertEquals("failed", r.calls.get(1));
        assertTrue(r.onMainThread);
        assertEquals(401, r.failure.getStatusCode());
        assertEquals(401, Integer.parseInt(r.failure.getErrorCode()));
    }

    @Test
    public void deadServerReachesConnectError() {
        StubServer.stop();
        final Receiver r = new Receiver();
        new BizLogin(r, 1, null).doLogin("13800000001", "123456", "android:test");
        TestSupport.waitFor(() -> r.calls.size() == 2);
        assertEquals("connectError", r.calls.get(1));
    }
}
