/*
 * Runs FileUtility against real files under the activity's files folder, with native graphics so
 * bitmaps are truly encoded and decoded, and with a local HTTP server for the web download. The
 * write helper creates a file of a chosen size with a chosen modified time, so tests that filter
 * by size and date get exact numbers. The read helper returns a file's bytes as a string.
 */
package jp.zalsano.telloaltsetter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileUtilityTest {

    private final Activity _activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final File _dir = _activity.getFilesDir();

    /**
     * Fills the file with size 'x' characters; for example, size 5 gives "xxxxx". The modified
     * time is set after the writer closes, because writing would overwrite it.
     */
    private File write(String name, int size, long modified) throws IOException {
        File file = new File(_dir, name);
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(new String(new char[size]).replace('\0', 'x'));
        }
        file.setLastModified(modified);
        return file;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void copyExistsAndMakeDir() throws Exception {
        File src = write("src.txt", 5, 1000);
        File dst = new File(_dir, "dst.txt");
        FileUtility.copy(src, dst);
        assertEquals("xxxxx", read(dst));
        assertTrue(FileUtility.existsFile(dst.getPath()));
        assertFalse(FileUtility.existsFile(_dir + "/none"));
        // makeNotExistDir returns true both when it creates the folder and when the folder already
        // exists. It returns false when the parent is missing, so it does not create parents, and
        // false for an empty path.
        assertTrue(FileUtility.makeNotExistDir(_dir + "/made"));
        assertTrue(FileUtility.makeNotExistDir(_dir + "/made"));
        assertFalse(FileUtility.makeNotExistDir(_dir + "/no/parent"));
        assertFalse(FileUtility.makeNotExistDir(""));
    }

    @Test
    public void removeCalls() throws Exception {
        // Builds t/a.txt, t/b.jpg, t/sub/c.jpg and t/sub/d.txt.
        for (String name : new String[]{"t/a.txt", "t/b.jpg", "t/sub/c.jpg", "t/sub/d.txt"}) write(name, 1, 1000);
        String t = _dir + "/t";
        // The count of 2 means both .jpg files went, the one in sub included. An empty extension
        // returns -1.
        assertEquals(2, FileUtility.removeFilesInPathWithExtension(t, ".jpg"));
        assertEquals(-1, FileUtility.removeFilesInPathWithExtension(t, ""));
        assertTrue(new File(t, "a.txt").exists());
        // With the .jpg files gone, only a.txt and sub/d.txt are left to remove. The folder sub
        // survives, so it is the only name directoryOfDirectoryAtPath returns.
        assertEquals(2, FileUtility.removeFilesInPathWithOutFolder(t));
        assertEquals(Collections.singletonList("sub"), FileUtility.directoryOfDirectoryAtPath(t));
        write("t/sub/e.txt", 1, 1000);
        FileUtility.removeFilesInPath(t);
        // sub/e.txt survives, so this call does not reach into subfolders.
        assertTrue(new File(t, "sub/e.txt").exists());
        assertEquals(2, FileUtility.removeFilesAndPathAll(t));
        assertFalse(new File(t).exists());
        assertEquals(-1, FileUtility.removeFilesAndPathAll(null));
        // Run on a folder that no longer exists, removeFilesInPath leaves t as a directory.
        FileUtility.removeFilesInPath(t);
        assertTrue(new File(t).isDirectory());
    }

    @Test
    public void sizesAndSuffixes() throws Exception {
        write("s/a.txt", 1500, 1000);
        write("s/sub/b.txt", 100, 1000);
        // 1500 + 100 = 1600, so the total includes files in subfolders. An empty path gives -1.
        assertEquals(1600, FileUtility.getFileSizeInPath(_dir + "/s"));
        assertEquals(-1, FileUtility.getFileSizeInPath(""));
        assertNull(FileUtility.directoryOfDirectoryAtPath(null));
        // The units step by 1024, and the value is cut, not rounded: 1048575 / 1024 = 1023.99…,
        // which shows as 1023KB.
        assertEquals("1023B", FileUtility.convFilesizeString(1023));
        assertEquals("1023KB", FileUtility.convFilesizeString(1048575));
        assertEquals("3MB", FileUtility.convFilesizeString(3L << 20));
        assertEquals("2GB", FileUtility.convFilesizeString(2L << 30));
        // The suffix is the text after the last dot. With no dot, the whole name comes back
        // lower-cased.
        assertEquals("gz", FileUtility.getSuffix("a.tar.gz"));
        assertEquals("readme", FileUtility.getSuffix("README"));
        // The arguments are 100 blocks in total, 10 free and 5 available. The result of 5 blocks
        // shows that getFreeSize counts available blocks.
        ShadowStatFs.registerStats(_dir, 100, 10, 5);
        assertEquals(5L * ShadowStatFs.BLOCK_SIZE, FileUtility.getFreeSize(_dir.getPath()));
    }

    @Test
    public void removeByDateThenKeepNewestWithinSize() throws Exception {
        // Sizes 10, 30, 50 and 60 bytes, with modified times from 1000 s to 4000 s given in
        // milliseconds. middle.txt sits in a subfolder.
        File old = write("d/old.txt", 10, 1000_000);
        File oldest = write("d/oldest.txt", 30, 2000_000);
        File middle = write("d/sub/middle.txt", 50, 3000_000);
        File newest = write("d/newest.txt", 60, 4000_000);
        // The return value is the total bytes left. With date bound 1000_000, old.txt, modified
        // exactly at that time, is removed, leaving 30 + 50 + 60 = 140. The second call removes
        // oldest.txt, the earliest file still there, leaving 50 + 60 = 110.
        assertEquals(140, FileUtility.removeFilesInPathWithDateAndSize(_dir + "/d", 1000_000, 0));
        assertFalse(old.exists());
        assertEquals(110, FileUtility.removeFilesInPathWithDateAndSize(_dir + "/d", 0, 100));
        assertFalse(oldest.exists());
        assertTrue(middle.exists() && newest.exists());
    }

    @Test
    public void zipAndExtract() throws Exception {
        write("z/a.txt", 1, 1000);
        write("z/b.txt", 2, 1000);
        // Names are relative to the folder z/, and the zip is written there. The repeated a.txt is
        // stored a second time as a_1.txt, as the extraction shows.
        assertTrue(FileUtility.compressZip(Arrays.asList("a.txt", "a.txt", "b.txt"), _dir + "/z/", "out.zip"));
        File out = new File(_dir, "out");
        out.mkdir();
        assertTrue(FileUtility.extractZip(_dir + "/z/out.zip", out + "/"));
        assertEquals("x", read(new File(out, "a.txt")));
        assertEquals("x", read(new File(out, "a_1.txt")));
        assertEquals("xx", read(new File(out, "b.txt")));
        // A missing source file makes compressZip return false; a missing zip makes extractZip
        // return false.
        assertFalse(FileUtility.compressZip(Collections.singletonList("none.txt"), _dir + "/z/", "bad.zip"));
        assertFalse(FileUtility.extractZip(_dir + "/none.zip", out + "/"));
    }

    @Test
    public void storageAsFarAsTheHostGivesVolumes() {
        StorageManager sm = (StorageManager) _activity.getSystemService(Context.STORAGE_SERVICE);
        UserHandle user = UserHandle.getUserHandleForUid(0);
        // Two mounted volumes are added, and only the removable one is returned, by its path.
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("in", new File("/storage/in"), "in", user, "mounted").build());
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("sd", new File("/storage/sd"), "sd", user, "mounted")
                .setIsRemovable(true).build());
        assertArrayEquals(new String[]{"/storage/sd"}, FileUtility.getRemovableStoragePaths(_activity));
        // This machine has no vold.fstab and none of the card folders a phone may have.
        assertNull(FileUtility.getMount_sd());
        assertNull(FileUtility.findExSDPath());
        assertTrue(FileUtility.isMounted("/proc"));
        assertFalse(FileUtility.isMounted("/no/such/mount"));
    }

    @Test
    public void bitmapsSaveAndReadBack() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        String png = _dir + "/b.png", jpeg = _dir + "/b.jpg";
        // The bitmap is 30 by 20 and all red.
        assertTrue(FileUtility.saveBitmap(bitmap, png));
        assertTrue(FileUtility.saveBitmapJpeg(bitmap, jpeg));
        BitmapFactory.Options options = FileUtility.getBitmapSize(jpeg);
        assertEquals(30, options.outWidth);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals("image/png", FileUtility.getBitmapSize(png).outMimeType);
        // PNG is lossless, so the corner pixel (29, 19) comes back exactly red. The JPEG is
        // checked only for size and type.
        assertEquals(Color.RED, FileUtility.readFileToBitmap(png).getPixel(29, 19));
        // getBitmapSize returns null for a missing file. saveBitmap returns false when the target
        // folder does not exist.
        assertNull(FileUtility.getBitmapSize(_dir + "/none.png"));
        assertFalse(FileUtility.saveBitmap(bitmap, _dir + "/none/b.png"));
    }

    @Test
    public void textFromAssetsAndTheWeb() throws Exception {
        // Every line read from the asset ends with "\n", the last line too. A missing asset gives
        // "". The cast selects the Context overload.
        assertEquals("first line\nsecond line\n", FileUtility.readTextFileFromAsset(_activity, "sample.txt"));
        assertEquals("", FileUtility.readTextFileFromAsset((Context) _activity, "none.txt"));

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/page", exchange -> {
            byte[] body = "from the web".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            String saved = _dir + "/web.txt";
            // On success readFileFromWeb returns the path it saved to. "/missing" matches no
            // server context, so the server answers 404 and the method returns null.
            assertEquals(saved, FileUtility.readFileFromWeb(url + "/page", saved));
            assertEquals("from the web", read(new File(saved)));
            assertNull(FileUtility.readFileFromWeb(url + "/missing", _dir + "/missing.txt"));
        } finally {
            server.stop(0);
        }
    }
}
