/*
 * Exercises Setting under Robolectric with the application context. It covers typed puts and gets,
 * the commit flag and a shared editor, defaults for absent keys, clear, and the folders and
 * version name made at construction. Every test uses the same store name, "test".
 */
package jp.zalsano.telloaltsetter;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    private final Context _context = RuntimeEnvironment.getApplication();

    @Test
    public void typedValuesRoundTripAndSurviveRemake() {
        Setting setting = new Setting(_context, "test");
        // A null editor with commit true writes and commits in one call.
        setting.setBool(null, "b", true, true);
        setting.setInteger(null, "i", 7, true);
        // 1L << 40 is outside the int range, so any narrowing to int would fail the check below.
        setting.setLong(null, "l", 1L << 40, true);
        setting.setFloat(null, "f", 2.5f, true);
        setting.setString(null, "s", "text", true);
        // Reads after remaking the preferences show that committed values survive it. The last
        // read goes through a second Setting on the same name.
        setting.remakeSharedPreferences();
        assertTrue(setting.getBool("b"));
        assertEquals(7, setting.getInteger("i"));
        assertEquals(Long.valueOf(1L << 40), setting.getLong("l"));
        assertEquals(2.5f, setting.getFloat("f"), 0f);
        assertEquals("text", new Setting(_context, "test").getString("s"));
    }

    @Test
    public void batchedPutsCommitOnlyWhenAsked() {
        Setting setting = new Setting(_context, "test");
        // With a null editor and commit false the value never lands, so the read gives the default
        // -1.
        setting.setInteger(null, "lost", 1, false);
        assertEquals(-1, setting.getInteger("lost"));
        // Puts on a shared editor from getEdit collect until one call commits; here the commit for
        // b also carries a.
        android.content.SharedPreferences.Editor editor = setting.getEdit();
        setting.setInteger(editor, "a", 1, false);
        setting.setInteger(editor, "b", 2, true);
        assertEquals(1, setting.getInteger("a"));
        assertEquals(2, setting.getInteger("b"));
    }

    @Test
    public void absentKeysAndClearGiveTheDefaults() {
        Setting setting = new Setting(_context, "test");
        setting.setInteger(null, "i", 7, true);
        assertFalse(setting.getBool("none"));
        assertEquals(-1, setting.getInteger("none"));
        assertEquals(Long.valueOf(-1), setting.getLong("none"));
        assertEquals(-1f, setting.getFloat("none"), 0f);
        assertEquals("", setting.getString("none"));
        // After clear, every kind reads its default, getDensity included at -1, and it stays so
        // after a remake.
        setting.clear();
        assertEquals(-1, setting.getInteger("i"));
        assertEquals("", setting.getString("s"));
        assertEquals(-1f, setting.getDensity(), 0f);
        setting.remakeSharedPreferences();
        assertEquals(-1, setting.getInteger("i"));
    }

    @Test
    public void constructionMakesTheFoldersAndReadsTheVersion() {
        // File.delete removes the cache folder only when it is empty; if it does, the constructor
        // has to make it again.
        new File(_context.getCacheDir().getPath()).delete();
        Setting setting = new Setting(_context, "test");
        assertTrue(new File(setting.getAppDataPath()).isDirectory());
        assertTrue(new File(setting.getCachePath()).isDirectory());
        assertEquals("1.0", setting.getVerName());

        // This wrapper returns null for the telephony service, to check that construction copes
        // without it and still reads the version.
        Context noPhone = new ContextWrapper(_context) {
            @Override
            public Object getSystemService(String name) {
                return Context.TELEPHONY_SERVICE.equals(name) ? null : super.getSystemService(name);
            }
        };
        assertEquals("1.0", new Setting(noPhone, "test").getVerName());
    }
}
