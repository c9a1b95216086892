package com.evdedor.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * The start (README): a fresh install launched in Robolectric with the backend replacement
 * running; prints the screen or dialog where startup settles. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Startup start = new Startup();
        start.launch();
        System.out.println("Startup reached: " + start.settle(3000));
        BackendServer.stop();
    }
}
