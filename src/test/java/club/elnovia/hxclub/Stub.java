package club.elnovia.hxclub;

import android.os.Environment;
import android.os.Looper;

import org.robolectric.shadows.ShadowEnvironment;

import club.elnovia.hxclub.util.okhttp.OkHttpUtils;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the API replacement (stubs/server) for a test, with fresh state, and points the app's
 * HTTP client at it through the JVM's proxy and trust-store settings. The server is loaded by
 * the system class loader, outside Robolectric's sandbox, so it runs on real threads and time.
 */
public final class Stub {

    private static Class<?> server() throws Exception {
        return ClassLoader.getSystemClassLoader().loadClass("hxstub.StubServer");
    }

    public static void start() throws Exception {
        // the device's storage is in place, as UserDAO.setUser requires
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String keystore = new File("target/stub-tls-hosts.p12").getAbsolutePath();
        int port = (Integer) server().getMethod("restart", String.class, String.class, int.class)
                .invoke(null, new File("stubs/data").getAbsolutePath(), keystore, 0);
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(port));
        }
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("javax.net.ssl.trustStore", keystore);
        System.setProperty("javax.net.ssl.trustStorePassword", "stubstub");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // HXApp built the client before the trust store was set: build it again, as HXApp does
        OkHttpUtils.configClient("/HXClub/cache/net/");
    }

    @SuppressWarnings("unchecked")
    public static List<String> log() throws Exception {
        return (List<String>) server().getMethod("logLines").invoke(null);
    }

    /** Whether the server was asked for the url (scheme, host and path), whatever it answered. */
    public static boolean asked(String url) throws Exception {
        for (String line : log())
            if (line.contains(" " + url + " -> "))
                return true;
        return false;
    }

    /** The newest SMS code that the server's log shows for the mobile. */
    public static String smsCode(String mobile) throws Exception {
        String code = null;
        Pattern p = Pattern.compile("SMS to " + mobile + ": \\D*(\\d+)");
        for (String line : log()) {
            Matcher m = p.matcher(line);
            if (m.find())
                code = m.group(1);
        }
        return code;
    }

    /** Runs the main looper until the condition holds, letting the server answer meanwhile. */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
