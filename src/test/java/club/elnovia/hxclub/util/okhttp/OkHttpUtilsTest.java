/*
 * Checks that a GET using CacheType.NETWORK_ELSE_CACHED calls onFailure when the server cannot be
 * reached and nothing is cached for the URL.
 */
package club.elnovia.hxclub.util.okhttp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

import club.elnovia.hxclub.Stub;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class OkHttpUtilsTest {

    @Test
    public void networkElseCachedReportsAFailedRequestWithNothingCached() throws Exception {
        Stub.start();
        final Exception[] failure = new Exception[1];
        // Port 0 takes a free port that is closed again at once, so requests sent through it are
        // refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // online, but the server can't be reached
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        OkHttpUtils.requestGet(RuntimeEnvironment.getApplication(), "http://unreachable.example/json/open/index.php",
                new OkHttpUtils.CallbackUI() {
                    @Override
                    public void onFailure(Exception e) {
                        failure[0] = e;
                    }

                    @Override
                    public void onResponse(String response) {
                    }
                }, CacheType.NETWORK_ELSE_CACHED);
        // The callback fills the one-element array, which is how the inner class hands the
        // exception out to this wait.
        Stub.waitFor(() -> failure[0] != null);
        assertNotNull(failure[0]);
    }
}
