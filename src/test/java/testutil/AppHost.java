package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.common.utils.CommonUtils;
import com.elnoren.study.account.AccountManager;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import common.network.ApiClient;
import standin.ServerStandIn;

/**
 * Does the host's part for tests and the start: the server stand-in, the "app.server" setting,
 * sign-in, and running the main looper until something is done.
 */
public class AppHost {

    /**
     * A test rule: the server stand-in running and the app signed in for each test.
     */
    public static class SignedIn extends ExternalResource {
        public ServerStandIn server;

        @Override
        protected void before() throws Exception {
            // A tap counted on an earlier test's clock would make this test's first taps look too fast.
            Field lastClick = CommonUtils.class.getDeclaredField("lastClickTime");
            lastClick.setAccessible(true);
            lastClick.setLong(null, 0);
            server = start();
            signIn();
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    public static ServerStandIn start() throws Exception {
        ServerStandIn server = new ServerStandIn();
        System.setProperty(ApiClient.SERVER_PROPERTY, server.start());
        return server;
    }

    public static void signIn() {
        AccountManager.getInstance().logout();
        AccountManager.getInstance().requestLogin(RuntimeEnvironment.getApplication());
        idleUntil(() -> !AccountManager.getInstance().isLoggedOut());
    }

    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
