/*
 * Tests the TD entry points against a local HTTP server that records each request body and always
 * answers "{}" with a status the test can change. Each callback outcome is queued as "name success
 * response" or "name error code", so a test can check which start got which result. setUp clears
 * the static session flags before init, so no test begins inside an earlier test's session, and
 * then points ReportClient at the server. The tests cover the config fetch and its error report,
 * the ready page opening once per session, and LanguageHelper giving one result only.
 */
package com.telriren.liveness.cw.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.telriren.liveness.cw.api.network.ReportClient;
import com.telriren.liveness.cw.api.ui.TDLivenessReadyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TDLivenessTest {
    /**
     * Request bodies in the order the server got them; read them through next so the test waits
     * for the server's thread.
     */
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    /**
     * Volatile because the handler reads it on the server's thread while a test writes it on its
     * own; it stays 200 until the first test sets 500.
     */
    private volatile int status = 200;
    private HttpServer server;
    private Application app;

    /**
     * A callback that only queues its outcome tagged with name; the message and extra of an error
     * are dropped.
     */
    private TDShowLivenessCallback recorder(final String name) {
        return new TDShowLivenessCallback() {
            @Override
            public void onSuccess(String response) {
                results.add(name + " success " + response);
            }

            @Override
            public void onError(String code, String message, String extra) {
                results.add(name + " error " + code);
            }
        };
    }

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port, which is read back through getAddress when
        // the base URL is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One handler for every path: it stores the body first, then replies.
        server.createContext("/", exchange -> {
            requests.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] reply = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, reply.length);
            exchange.getResponseBody().write(reply);
            // Closing the exchange ends the response, so the client's call can return.
            exchange.close();
        });
        server.start();
        app = RuntimeEnvironment.getApplication();
        // These statics outlive a test in the same JVM; without clearing them, an open session
        // would block the next test's start.
        LivenessStarter.sessionActive = false;
        LanguageHelper.getInstance().active = false;
        LanguageHelper.getInstance().sessionActive = false;
        TDLiveness.init(app, new TDLivenessOption().setPartnerCode("partner").setHttpTimeout(5000));
        ReportClient.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Gives up after 10 seconds and returns null, so the assertion or call that uses the result
     * fails instead of the test hanging.
     */
    private String next(BlockingQueue<String> queue) throws InterruptedException {
        return queue.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void flowAFetchesItsConfigAndReportsAFailureToTheCallerAndTheServer() throws Exception {
        LivenessStarter.start(app, "session-1", recorder("first"));
        // This start comes while session-1 is still active, so it sends nothing; the empty polls
        // below prove it.
        LivenessStarter.start(app, "session-2", recorder("second"));

        // The first request is the config fetch, which carries the app's package name.
        assertTrue(next(requests).contains("\"packageName\":\"" + app.getPackageName() + "\""));
        // The answer's success code is compared with a blanked constant: the parse fails with 60003.
        assertEquals("first error 60003", next(results));
        // The same failure code is then reported to the server as a second request.
        assertTrue(next(requests).contains("\"code\":60003"));
        // 300 ms with no further request shows the second start stayed silent.
        assertNull(requests.poll(300, TimeUnit.MILLISECONDS));
        assertNull(results.poll());

        // The session is over, so a new start runs; an HTTP error is a failed request (60001).
        status = 500;
        // With status 500 the config fetch itself fails.
        LivenessStarter.start(app, "session-3", recorder("third"));
        assertTrue(next(requests).contains("packageName"));
        assertEquals("third error 60001", next(results));
        assertTrue(next(requests).contains("\"code\":60001"));
    }

    @Test
    public void tdStartOpensTheReadyPageOnceWhichEndsAtItsBlankedFileNameAndItsCancelEndsTheCheck() {
        TDLiveness.showLiveness(app, recorder("first"));
        Intent ready = shadowOf(app).getNextStartedActivity();
        assertEquals(TDLivenessReadyActivity.class.getName(), ready.getComponent().getClassName());

        TDLiveness.showLiveness(app, recorder("second"));
        // A second call while the first session is active opens no page.
        assertNull(shadowOf(app).getNextStartedActivity());

        // The page's first step, the immersive mode, reads a system file under a blanked name: the page ends there.
        StringWriter failure = new StringWriter();
        try {
            // create() runs onCreate; whatever it throws is captured, so the test can check where
            // it stopped.
            Robolectric.buildActivity(TDLivenessReadyActivity.class, ready).create();
        } catch (Throwable t) {
            t.printStackTrace(new PrintWriter(failure));
        }
        assertTrue(failure.toString().contains("WindowStyleHelper"));

        // The ready page's back: the caller gets 20711, and the page's onDestroy frees the start.
        LanguageHelper.getInstance().notifyCancel(20711, "");
        LanguageHelper.getInstance().endSession(20711, "");
        // Clearing active is what lets the third showLiveness open a page again.
        LanguageHelper.getInstance().active = false;
        assertEquals("first error 20711", results.poll());
        TDLiveness.showLiveness(app, recorder("third"));
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void languageHelperGivesTheCallerOneResultOnly() {
        TDLiveness.showLiveness(app, recorder("caller"));
        LanguageHelper helper = LanguageHelper.getInstance();
        // Only the first notification reaches the caller; the success and the later error are
        // dropped.
        helper.notifyErrorDetail("20712", "back", "");
        helper.notifySuccess("{}");
        helper.notifyErrorDetail("20703", "timeout", "");
        assertEquals("caller error 20712", results.poll());
        // These polls don't wait, so the test relies on the helper calling back on the calling
        // thread.
        assertNull(results.poll());
    }
}
