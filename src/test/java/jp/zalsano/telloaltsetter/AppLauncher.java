package jp.zalsano.telloaltsetter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.DroneStandIn;

/**
 * The start: does the host's part, as a device would, and prints what the screen shows. It asserts
 * nothing and is run only by its own command: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // DroneStandIn starts with a 10 m limit, as the line below prints, and its port is read
        // back with getPort.
        try (DroneStandIn drone = new DroneStandIn(0, 10, null)) {
            System.out.println("drone stand-in on 127.0.0.1:" + drone.getPort() + ", altitude limit 10 m");
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
            // These are set before resume, which is where the connection begins.
            Tello.TELLO_ADDRESS = "127.0.0.1";
            Tello.TELLO_PORT_SEND = drone.getPort();
            controller.resume().visible();
            MainActivity activity = controller.get();
            // This is false when no answer arrives within the wait.
            boolean answered = Screen.waitUntil(() -> Screen.connected(activity));
            System.out.println(answered ? "the drone answered" : "no answer from the drone in 10 s");
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            System.out.print(Screen.describe(activity));
            // The activity is torn down before the try block closes the drone.
            controller.pause().stop().destroy();
        }
    }
}
