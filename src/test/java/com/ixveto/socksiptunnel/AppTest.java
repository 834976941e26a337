package com.ixveto.socksiptunnel;

import android.os.Looper;
import android.widget.EditText;

import com.ixveto.socksiptunnel.ServicioVPN.ServiceVpn;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import host.HostsServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the stand-in server for the app's fixed hosts, MainActivity started as a
 * device starts it, and waits that run the main looper while the app's own threads work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static {
        // A static block runs once per JVM, so one server on ports 80 and 443 serves every test
        // class.
        try {
            HostsServer.start(80, 443);
        } catch (IOException alreadyServed) {
            // a server started by hand answers instead
        }
    }

    ActivityController<MainActivity> controller;
    MainActivity activity;

    MainActivity open() {
        // the device's external storage, where .csp files go
        new File(Configuration.SDcard).getParentFile().mkdirs();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return activity = controller.get();
    }

    @After
    public void close() {
        if (controller != null) {
            // The full leaving sequence runs the activity's save-on-leave code, which FormTest
            // checks.
            controller.pause().stop().destroy();
            controller = null;
        }
        // A static flag, cleared so a test that set it does not leave the tunnel marked running.
        ServiceVpn.RunningService = false;
        // the app's threads may outlive the test's Application: ACRA's handler would end the whole JVM
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    String text(int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idle(long millis) throws InterruptedException {
        // Waits in 50 ms steps, rounded up; between sleeps the app's threads run and their posted
        // main-thread work is drained.
        for (long waited = 0; waited < millis; waited += 50) {
            Thread.sleep(50);
            idle();
        }
    }

    /** Runs the main looper until check holds, for 8 s at most. */
    static boolean await(BooleanSupplier check) throws InterruptedException {
        // 160 steps of 50 ms is 8 s; check is read once more after the loop, so a late success
        // still counts.
        for (int i = 0; i < 160 && !check.getAsBoolean(); i++) {
            idle(50);
        }
        return check.getAsBoolean();
    }
}
