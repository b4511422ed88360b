/*
 * Renders into bitmaps with native graphics and checks single pixels. A pixel counts as ink when
 * its alpha is above 0, so the test can tell where a clock hand lies and where nothing was drawn.
 */
package jp.zalsano.telloaltsetter;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;

/** General's drawing: clock faces, cropping and outlined text, rendered for real. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GeneralDrawingTest {

    /**
     * Pixels not drawn on stay fully transparent.
     */
    private static boolean drawn(Bitmap bitmap, int x, int y) {
        return Color.alpha(bitmap.getPixel(x, y)) > 0;
    }

    @Test
    public void clockAtThreeHasHourHandRightAndMinuteHandUp() {
        Calendar threeOClock = Calendar.getInstance();
        // Month 0 is January; the time is 15:00:00.
        threeOClock.set(2026, 0, 1, 15, 0, 0);
        // The colour has no alpha byte, yet the hand reads as opaque red, so drawClock supplies
        // full alpha. From the centre (50, 50), the hour hand reaches right to (70, 50) and the
        // minute hand up through (50, 20); nothing lies to the left or below.
        Bitmap clock = General.drawClock(threeOClock.getTime(), 100, 4, 0xFF0000);
        assertEquals(100, clock.getWidth());
        assertEquals(Color.RED, clock.getPixel(70, 50));
        assertTrue(drawn(clock, 50, 20));
        assertFalse(drawn(clock, 30, 50));
        assertFalse(drawn(clock, 50, 80));
    }

    @Test
    public void timeOfTwoFifteenHasMinuteHandRight() {
        // 135 minutes is 2:15, so the minute hand points right through (80, 50). The hour hand,
        // between 2 and 3, leaves the top and the left empty.
        Bitmap clock = General.drawTime(135, 100, 4, 0x0000FF);
        assertEquals(Color.BLUE, clock.getPixel(80, 50));
        assertFalse(drawn(clock, 50, 20));
        assertFalse(drawn(clock, 20, 50));
    }

    @Test
    public void croppingScalesTheRectIntoTheFixedSize() {
        Bitmap source = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.GREEN);
        new Canvas(source).drawRect(0, 0, 50, 100, paint(Color.RED));
        // The 50 by 50 square from the red half is scaled to a fixed 250 by 200, so even the far
        // corner (240, 190) is red.
        Bitmap cut = General.imageByCropping(source, new Rect(0, 0, 50, 50));
        assertEquals(250, cut.getWidth());
        assertEquals(200, cut.getHeight());
        assertEquals(Color.RED, cut.getPixel(240, 190));
    }

    @Test
    public void outlinedTextShrinksToItsSmallestSize() {
        Bitmap bitmap = Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // Arguments include width 200, position (0, 45), black text with a 2 px white outline and
        // start size 48. Sixteen W's leave the paint at size 20, and the text is still drawn.
        General.drawTextCanvas(new Canvas(bitmap), paint, 200, 0, 45, "WWWWWWWWWWWWWWWW", Color.BLACK, 2, Color.WHITE, 48, 1f);
        assertEquals(20f, paint.getTextSize(), 0f);
        int inked = 0;
        for (int x = 0; x < 200; x++) for (int y = 0; y < 60; y++) if (drawn(bitmap, x, y)) inked++;
        assertTrue(inked > 100);
    }

    private static Paint paint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        return paint;
    }
}
