/*
 * Drives MainActivity through Robolectric's lifecycle against a drone object that answers on the
 * loopback port. Before each test, Tello's static address and send port are pointed at that drone,
 * and the activity is built without running any lifecycle step, so each test decides how far to
 * go. After each test the activity is torn down before the drone closes. Tests read the screen,
 * the packets the drone received in order, and the limit the drone holds.
 */
package jp.zalsano.telloaltsetter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.util.concurrent.atomic.AtomicInteger;

import standin.DroneStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private DroneStandIn _drone;
    private ActivityController<MainActivity> _controller;
    private MainActivity _activity;

    @Before
    public void startDrone() throws Exception {
        // The drone starts with a 10 m limit, which connect shows as "Current limit: 10 m".
        _drone = new DroneStandIn(0, 10, null);
        // These statics must be set before resume, which starts connecting. They outlive each
        // test, so every test sets them again.
        Tello.TELLO_ADDRESS = "127.0.0.1";
        Tello.TELLO_PORT_SEND = _drone.getPort();
        _controller = Robolectric.buildActivity(MainActivity.class);
        _activity = _controller.get();
    }

    @After
    public void stopDrone() {
        // Runs pause, which closes the activity's socket, before the drone is closed.
        _controller.pause().stop().destroy();
        _drone.close();
    }

    private void connect() throws Exception {
        // setup runs create, start, resume and visible; resume sends the connection request.
        _controller.setup();
        assertTrue(Screen.waitUntil(() -> Screen.connected(_activity)));
    }

    private SeekBar seekBar() {
        return (SeekBar) _activity.findViewById(R.id.seekBarHeight);
    }

    /** Moves the seek bar and returns what the unit label then shows. */
    private String chosenAltitude(int progress) {
        seekBar().setProgress(progress);
        // Runs the work posted to the main thread before the label is read.
        shadowOf(Looper.getMainLooper()).idle();
        return Screen.text(_activity, R.id.labelSetAlt);
    }

    private void click(int id) {
        _activity.findViewById(id).performClick();
    }

    private int received() {
        return _drone.getReceived().size();
    }

    @Test
    public void screenOpensWithUnitsAndControlsDisabled() {
        // With the drone closed nothing answers, so the screen stays in its unconnected state.
        _drone.close();
        _controller.create().start();
        assertEquals("Tello Alt Setter", _activity.getTitle().toString());
        Spinner unit = (Spinner) _activity.findViewById(R.id.spinnerUnit);
        assertEquals("Meters", unit.getAdapter().getItem(0));
        assertEquals("Feet", unit.getAdapter().getItem(1));
        _controller.resume().visible();
        assertFalse(seekBar().isEnabled());
        assertFalse(_activity.findViewById(R.id.buttonSetValue).isEnabled());
        assertEquals(1f, _activity.findViewById(R.id.labelPleaseConnect).getAlpha(), 0f);
    }

    @Test
    public void withoutNetworkResumeShowsTheError() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, resume shows an alert and the drone receives nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        _controller.setup();
        assertEquals(_activity.getString(R.string.not_net),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, received());
    }

    @Test
    public void connectShowsTheCurrentLimit() throws Exception {
        connect();
        assertEquals("conn_req:", new String(_drone.getReceived().get(0), 0, 9));
        assertEquals(_activity.getString(R.string.SuccessConnect), ShadowToast.getTextOfLatestToast());
        assertTrue(_activity.findViewById(R.id.buttonSetValue).isEnabled());
        assertEquals("Current limit: 10 m", Screen.text(_activity, R.id.labelCarrentAlt));
        // The progress is meters minus 1: a 10 m limit gives 9, and progress 0 to 29 gives 1 to 30
        // m.
        assertEquals(9, seekBar().getProgress());

        click(R.id.buttonConnect);
        // Pressing connect again sends a new conn_req, which is the third packet the drone
        // receives.
        assertTrue(Screen.waitUntil(() -> received() >= 3));
        assertEquals("conn_req:", new String(_drone.getReceived().get(2), 0, 9));
    }

    @Test
    public void seekBarShowsOneToThirtyMeters() throws Exception {
        connect();
        assertEquals("1 m", chosenAltitude(0));
        assertEquals("30 m", chosenAltitude(29));
    }

    @Test
    public void settingBelowTwentyMetersNeedsNoConfirmation() throws Exception {
        connect();
        // Progress 14 is 15 m, below 20, so the value is sent without asking, and exactly one
        // Succeeded dialog is shown.
        seekBar().setProgress(14);
        click(R.id.buttonSetValue);
        assertTrue(Screen.waitUntil(() -> Screen.text(_activity, R.id.labelCarrentAlt).equals("Current limit: 15 m")));
        assertEquals(15, _drone.getAltitudeLimit());
        assertEquals(14, seekBar().getProgress());
        int succeeded = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
            if (_activity.getString(R.string.Succeeded).equals(message.toString())) succeeded++;
        }
        assertEquals(1, succeeded);
    }

    @Test
    public void settingTwentyMetersOrMoreAsksFirst() throws Exception {
        connect();
        // Progress 24 is 25 m, so a confirmation comes first.
        seekBar().setProgress(24);
        click(R.id.buttonSetValue);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("20 m or more"));
        int before = received();
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Gives any stray packet time to arrive before the count is compared.
        Thread.sleep(200);
        assertEquals(before, received());

        click(R.id.buttonSetValue);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Screen.waitUntil(() -> _drone.getAltitudeLimit() == 25));
        assertTrue(Screen.waitUntil(() -> Screen.text(_activity, R.id.labelCarrentAlt).equals("Current limit: 25 m")));
    }

    @Test
    public void feetAreSavedAndShown() throws Exception {
        connect();
        Spinner unit = (Spinner) _activity.findViewById(R.id.spinnerUnit);
        // Item 1 is Feet, and the choice is saved under the package name as imperial. Progress 19
        // is 20 m, and 20 × 3.28084 = 65.6168, shown as 65.6 ft.
        unit.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        Setting setting = new Setting(_activity, "jp.zalsano.telloaltsetter");
        assertEquals(MainActivity.SETTING_UNIT_IMPERIAL, setting.getInteger(MainActivity.SETTING_KEY_UNIT));
        assertEquals("65.6 ft", chosenAltitude(19));

        // Back on meters, progress 4 shows 5 m.
        unit.setSelection(0);
        assertEquals("5 m", chosenAltitude(4));
    }

    @Test
    public void firstStartShowsMetersInSpinnerAndLabels() throws Exception {
        connect();
        assertEquals("Meters", ((Spinner) _activity.findViewById(R.id.spinnerUnit)).getSelectedItem());
        assertEquals("Current limit: 10 m", Screen.text(_activity, R.id.labelCarrentAlt));
    }

    @Test
    public void takeOffAndLandReachTheDrone() throws Exception {
        connect();
        click(R.id.buttonTakeoff);
        assertTrue(Screen.waitUntil(() -> _drone.isFlying()));
        click(R.id.buttonLand);
        assertTrue(Screen.waitUntil(() -> !_drone.isFlying()));
    }

    @Test
    public void pauseClosesTheSocketAndResumeWaitsForANewAck() throws Exception {
        connect();
        // Pausing closes the socket: the receive thread ends, and sendTello returns false.
        _controller.pause();
        assertTrue(Screen.waitUntil(() -> Screen.receiveThreads() == 0));
        assertFalse(_activity.sendTello(TelloPacket.takeOffPacket));

        // A pause right after a resume can come before the connecting thread has run.
        AtomicInteger crashes = new AtomicInteger();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.incrementAndGet());
        // 200 resume and pause pairs. The default handler counts any uncaught exception on any
        // thread, and the sleep lets the connecting threads finish before the handler is restored.
        for (int i = 0; i < 200; i++) _controller.resume().pause();
        Thread.sleep(300);
        Thread.setDefaultUncaughtExceptionHandler(previous);
        assertEquals(0, crashes.get());

        _controller.resume();
        // After resume, the controls stay disabled until a new ack arrives.
        assertFalse(seekBar().isEnabled());
        assertFalse(_activity.findViewById(R.id.buttonSetValue).isEnabled());
        assertTrue(Screen.waitUntil(() -> Screen.connected(_activity)));
    }

    @Test
    public void shortForeignAndOtherCommandPacketsChangeNothing() throws Exception {
        connect();
        String label = Screen.text(_activity, R.id.labelCarrentAlt);
        byte[] otherCommand = TelloPacket.createSetAltitudePacket(3);
        // The packets are 3 bytes whose length field says 88 >> 3 = 11, 11 zero bytes with no 0xCC
        // header, 256 bytes starting 0x42, and a valid set-altitude command.
        byte[][] packets = {new byte[]{(byte) 0xCC, 0x58, 0}, new byte[11], new byte[256], otherCommand};
        packets[2][0] = 0x42;
        for (byte[] data : packets) {
            // receiveCallback is called directly on the test thread.
            _activity.receiveCallback(new DatagramPacket(data, data.length));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(label, Screen.text(_activity, R.id.labelCarrentAlt));
        assertEquals(9, seekBar().getProgress());
    }
}
