/*
 * Checks General's pure helpers with small inputs and exact expected values, so each assertion
 * below can be traced by hand.
 */
package jp.zalsano.telloaltsetter;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

/** General's dates, text, colours and geometry. */
@RunWith(RobolectricTestRunner.class)
public class GeneralTest {

    @Test
    public void datesAndTimes() {
        // toDate reads yyyy/MM/dd and returns null for text it cannot parse.
        Date date = General.toDate("2026/03/04");
        assertEquals("2026-03-04 00:00", General.getDateTime(date, "yyyy-MM-dd HH:mm"));
        assertNull(General.toDate("no date"));
        // 3725 s is 1 h 2 min 5 s, so the time becomes 01:02:05 on the same day. makeTimeString
        // gives yyyyMMddHHmmss.
        Date later = General.getDateCalcSecond(date, 3725);
        assertEquals("20260304010205", General.makeTimeString(later));
        assertEquals(3725, General.getDifferenceSecond(date, later));
        // The difference is the second time minus the first, so swapping the arguments flips the
        // sign. A null date gives 0.
        assertEquals(-3725, General.getDifferenceSecond(later.getTime(), date.getTime()));
        assertEquals(0, General.getDifferenceSecond(null, later));
        assertNull(General.getDateCalcSecond(null, 1));
        // getClock returns the hour, here 1, and -1 for null.
        assertEquals(1, General.getClock(later));
        assertEquals(-1, General.getClock(null));
        assertTrue(General.isToday(new Date()));
        assertFalse(General.isToday(date));
    }

    @Test
    public void durations() {
        // The fraction is dropped: 3725.9 gives 01:02:05.
        assertEquals("01:02:05", General.secToTimeString(3725.9));
        // 135 minutes is 2 h 15. A whole number of hours uses the second format. A format whose
        // placeholders don't fit gives null.
        assertEquals("2h15", General.getHourString(135, "%dh%d", "%dh"));
        assertEquals("2h", General.getHourString(120, "%dh%d", "%dh"));
        assertNull(General.getHourString(135, "%s%s%s", "%dh"));
    }

    @Test
    public void htmlAndPaths() {
        String html = "<a href=\"x\">&</a>";
        // The five characters < > " & and the quotes are escaped, and decodeHTML reverses that. It
        // also turns %27 into ', %0d into a newline, &copy; into @ and &nbsp; into a space.
        assertEquals("&lt;a href=&quot;x&quot;&gt;&amp;&lt;/a&gt;", General.normalizeHTML(html));
        assertEquals(html, General.decodeHTML(General.normalizeHTML(html)));
        assertEquals("it's\n@ ", General.decodeHTML("it%27s%0d&copy;&nbsp;"));
        assertEquals("", General.normalizeHTML(null));
        // The star, slash, space, colon, angle brackets and semicolon are dropped; letters, the
        // dot and $ stay.
        assertEquals("ab.cd$e", General.normalizePath("\u2605a/b :<>;.cd$e"));
        // The emoji is a surrogate pair, and both of its chars go. Text without one is unchanged;
        // null gives "".
        assertEquals("abc", General.cutFirstEmojiString("\uD83D\uDE00abc"));
        assertEquals("abc", General.cutFirstEmojiString("abc"));
        assertEquals("", General.cutFirstEmojiString(null));
        // The folder is dropped and the name is cut at its first dot.
        assertEquals("b", General.splitOnlyFileName("/a/b.tar.gz"));
    }

    @Test
    public void numbersStarsAndStackLines() {
        assertEquals("-1,234,567", General.formatComma(-1234567));
        assertEquals("\u2605\u2605\u2605", General.getStars(3));
        assertEquals("", General.getStars(6));
        Exception e = new Exception();
        String lines = General.getExceptionClassAndLines(e, 1);
        // Each frame appears as class name, "/", line number and a newline. A count of 1 gives
        // only the first frame; 0 gives every frame.
        assertEquals(GeneralTest.class.getName() + "/" + e.getStackTrace()[0].getLineNumber() + "\n", lines);
        assertEquals(e.getStackTrace().length, General.getExceptionClassAndLines(e, 0).split("\n").length);
    }

    @Test
    public void colours() {
        // The int alpha replaces the existing FF. The float 0.5 gives 127, because 0.5 × 255 =
        // 127.5 is cut down.
        assertEquals(Color.argb(128, 0x33, 0x66, 0x99), General.colorWithHex(0xFF336699, 128));
        assertEquals(Color.argb(127, 0x33, 0x66, 0x99), General.colorWithHex(0x336699, 0.5f));
        // 102 is the mean of 0x33, 0x66 and 0x99 (51, 102, 153). Channel index 3 gives 0.
        assertEquals(102, General.getRGBBrightness(0x336699));
        assertEquals(0x66, General.getHexRGBone(0x336699, General.COLOR_NUM_G));
        assertEquals(0, General.getHexRGBone(0x336699, 3));
        // 0xF0 + 0x20 = 0x110 is capped at 0xFF, while 0x10 + 0x20 = 0x30 and 0x00 + 0x10 = 0x10.
        assertEquals(0xFF3010, General.addRGB(0xF01000, 0x20, 0x20, 0x10));
        // The channel divided by 255 gives a fraction from 0 to 1. Index -1 gives 0.
        assertEquals(0x99 / 255f, General.RGBWithHex(0x336699, General.COLOR_NUM_B), 1e-6);
        assertEquals(0f, General.RGBWithHex(0x336699, -1), 0f);
        assertEquals(128 / 255f, General.getAlphaByARGB(0x80FF0000), 1e-6);
        assertEquals(0f, General.getAlphaByARGB(0x00FF0000), 0f);
        // No leading zeros: blue 255 alone gives "ff".
        assertEquals("ff", General.RGB2HexString(0, 0, 255));
    }

    @Test
    public void pointOnSegment() {
        // (5, 5) lies on the segment; (5, 6) lies off the line. (20, 20) and (-5, -5) lie on the
        // line but beyond the segment's ends.
        Point s = new Point(0, 0), e = new Point(10, 10);
        assertTrue(General.isCllisionPointAndLine(new Point(5, 5), s, e));
        assertFalse(General.isCllisionPointAndLine(new Point(5, 6), s, e));
        assertFalse(General.isCllisionPointAndLine(new Point(20, 20), s, e));
        assertFalse(General.isCllisionPointAndLine(new Point(-5, -5), s, e));
    }

    @Test
    public void segmentsIntersecting() {
        Point a = new Point(0, 0), b = new Point(10, 10);
        assertTrue(General.isIntersecting(a, b, new Point(0, 10), new Point(10, 0)));
        // The segment from (20, 0) to (11, 9) would meet a–b only at (10, 10), one step past its
        // end. The next case is parallel and offset by 1.
        assertFalse(General.isIntersecting(a, b, new Point(20, 0), new Point(11, 9)));
        assertFalse(General.isIntersecting(a, b, new Point(0, 1), new Point(10, 11)));
        // Segments on the same line give true here even with a gap between them.
        assertTrue(General.isIntersecting(a, b, new Point(20, 20), new Point(30, 30)));
    }
}
