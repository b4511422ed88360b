package jp.zalsano.telloaltsetter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void screenOpensDisabledUntilConnected() {
        Tello.TELLO_ADDRESS = "127.0.0.1";
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = controller.get();
        assertEquals("Tello Alt Setter", activity.getTitle().toString());
        Spinner unit = (Spinner) activity.findViewById(R.id.spinnerUnit);
        assertEquals("Meters", unit.getAdapter().getItem(0));
        assertEquals("Feet", unit.getAdapter().getItem(1));
        assertFalse(activity.findViewById(R.id.seekBarHeight).isEnabled());
        assertFalse(activity.findViewById(R.id.buttonSetValue).isEnabled());
        assertEquals(1f, activity.findViewById(R.id.labelPleaseConnect).getAlpha(), 0f);
        controller.pause().stop().destroy();
    }
}
