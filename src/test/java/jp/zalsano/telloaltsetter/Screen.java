/*
 * Helpers for Robolectric tests that drive the altitude screen while background threads talk to
 * the drone. waitUntil keeps draining the main looper so that UI updates posted to it can run.
 * connected and text read each view's alpha and enabled state. describe dumps the whole screen for
 * failure messages, and receiveThreads counts live threads running inside SocketUDP.
 */
package jp.zalsano.telloaltsetter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

/** Runs the main looper while the app waits on the drone, and reads the altitude screen. */
final class Screen {

    private Screen() {
    }

    /** Lets the main looper run until condition holds or ten seconds pass; returns condition. */
    static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is ten seconds ahead by wall clock.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Robolectric's main looper runs posted work only when idled, so results that
            // background threads post to it would otherwise never reach the views.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            // The condition is tested after each idle and before the deadline check, so the final
            // pass still gets one look.
            if (System.currentTimeMillis() > end) return false;
            // A short sleep gives background threads time to make progress between passes.
            Thread.sleep(20);
        }
    }

    /** Connected: the please-connect label is hidden and the current limit is shown. */
    static boolean connected(Activity activity) {
        // Alpha is compared exactly, so a view still partway through a fade counts as not
        // connected.
        return activity.findViewById(R.id.labelPleaseConnect).getAlpha() == 0f
                && activity.findViewById(R.id.labelCarrentAlt).getAlpha() == 1f
                && activity.findViewById(R.id.seekBarHeight).isEnabled();
    }

    static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        String text = ((TextView) view).getText().toString();
        // A view with alpha exactly 0 gets a "(hidden) " prefix, so invisible text still shows in
        // a dump. The cast above throws if the id is not a TextView.
        return view.getAlpha() == 0f ? "(hidden) " + text : text;
    }

    /** What the screen shows, a line each. */
    static String describe(Activity activity) {
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekBarHeight);
        Spinner unit = (Spinner) activity.findViewById(R.id.spinnerUnit);
        StringBuilder sb = new StringBuilder();
        sb.append("title: ").append(activity.getTitle()).append('\n');
        sb.append("labelPleaseConnect: ").append(text(activity, R.id.labelPleaseConnect)).append('\n');
        sb.append("labelCarrentAlt: ").append(text(activity, R.id.labelCarrentAlt)).append('\n');
        // Appends the selected item's toString, or "null" when nothing is selected.
        sb.append("spinnerUnit: ").append(unit.getSelectedItem()).append('\n');
        sb.append("labelSetAlt: ").append(text(activity, R.id.labelSetAlt)).append('\n');
        sb.append("seekBarHeight: ").append(seekBar.getProgress()).append(" of ").append(seekBar.getMax())
                .append(seekBar.isEnabled() ? ", enabled" : ", disabled").append('\n');
        // Each button id is cast to TextView to read its label and enabled state.
        int[] buttons = {R.id.buttonConnect, R.id.buttonSetValue, R.id.buttonTakeoff, R.id.buttonLand};
        for (int id : buttons) {
            TextView button = (TextView) activity.findViewById(id);
            sb.append("button ").append(button.getText())
                    .append(button.isEnabled() ? ": enabled" : ": disabled").append('\n');
        }
        return sb.toString();
    }

    /** How many threads run SocketUDP's receive loop. */
    static int receiveThreads() {
        int count = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // The prefix match also catches SocketUDP's nested classes. The break makes each
                // thread count at most once, however many of its frames match.
                if (frame.getClassName().startsWith(SocketUDP.class.getName())) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }
}
