package com.zenmemex.travel.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenmemex.travel.android.net.ApiClient;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import server.StandInServer;

/**
 * Starts the stand-in server for a test, points the app at it (the zenmemex.server setting), and
 * waits for answers: they arrive on a pool thread and are posted to the main looper.
 */
public final class StandIn {

    private StandIn() {
    }

    public static StandInServer start() throws Exception {
        StandInServer server = StandInServer.start();
        System.setProperty("zenmemex.server", server.baseUrl());
        return server;
    }

    /**
     * Lets the requests still running answer this test's screens (not the next test's), then
     * stops the server.
     */
    public static void stop(StandInServer server) throws Exception {
        ThreadPoolExecutor requests = (ThreadPoolExecutor) ApiClient.client.getThreadPool();
        waitFor(() -> requests.getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        System.clearProperty("zenmemex.server");
        server.stop();
    }

    /**
     * Runs the main looper, its clock moving on 50 ms a step (for delayed posts), until done
     * holds, for at most 15 seconds.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
