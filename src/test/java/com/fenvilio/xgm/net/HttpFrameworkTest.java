/*
 * Sends a real login through BizLogin with the stub server stopped, and checks that the request
 * framework reports the failure through connectError. Receiver records each callback name in
 * arrival order. This lets the test wait for exactly two calls and check the second.
 */
package com.fenvilio.xgm.net;

import static org.junit.Assert.assertEquals;

import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.net.biz.BizLogin;
import com.fenvilio.xgm.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The request framework's connect-error branch, through the app's own request class with the stub server stopped. */
@RunWith(RobolectricTestRunner.class)
public class HttpFrameworkTest {

    /** Records what a screen's receiver would hear. */
    static class Receiver implements BizResultReceiver {
        /**
         * Callback names in the order they arrived. The test waits for two entries and checks only
         * the one at index 1.
         */
        final List<String> calls = new ArrayList<String>();

        public void bizStarted(int bizID) {
            calls.add("started");
        }

        public void bizSuccess(int bizID, BizModel model) {
            calls.add("success");
        }

        public void bizFailed(int bizID, BizHSCErrorModel erorr) {
            calls.add("failed");
        }

        public void connectError(int bizID, ConnError error) {
            calls.add("connectError");
        }
    }

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    @Test
    public void deadServerReachesConnectError() {
        // Stopping the server after freshServer makes the connection fail, which is the branch
        // under test.
        StubServer.stop();
        final Receiver r = new Receiver();
        new BizLogin(r, 1, null).doLogin("13800000001", "123456", "android:test");
        // The wait ends at two calls, so any third callback would go unnoticed by this test.
        TestSupport.waitFor(() -> r.calls.size() == 2);
        assertEquals("connectError", r.calls.get(1));
    }
}
