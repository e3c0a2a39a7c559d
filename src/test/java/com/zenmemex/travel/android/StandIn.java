package com.zenmemex.travel.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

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

    public static void stop(StandInServer server) {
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
