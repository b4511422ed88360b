package jp.zalsano.telloaltsetter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** General's calls on the device: network, packages, sharing, gallery, sound and files. */
@RunWith(RobolectricTestRunner.class)
public class GeneralDeviceTest {

    private final Activity _activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void networkState() {
        assertTrue(General.isConnectNetWork(_activity));
        // With no active network, isConnectNetWork returns false.
        shadowOf((ConnectivityManager) _activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(General.isConnectNetWork(_activity));
    }

    @Test
    public void packagesAndActivities() {
        assertEquals("Ver 1.0", General.getAppVersion(_activity));
        assertTrue(General.isInstallApp(_activity, "jp.zalsano.telloaltsetter"));
        assertFalse(General.isInstallApp(_activity, "no.such.app"));
        Intent send = new Intent(Intent.ACTION_SEND);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "some.app";
        info.activityInfo.name = "some.app.Share";
        // Registers an activity for ACTION_SEND. getActivityNameWithPackageName returns the name
        // of the resolved activity whose package matches, or null when no resolved activity has
        // that package.
        shadowOf(_activity.getPackageManager()).addResolveInfoForIntent(send, info);
        assertEquals("some.app.Share", General.getActivityNameWithPackageName(_activity, "some.app", send));
        assertNull(General.getActivityNameWithPackageName(_activity, "no.such.app", send));
    }

    @Test
    public void shareSendsTextOrToastsWhenNoAppTakesIt() {
        // share starts an ACTION_SEND limited to the given package, with the text as EXTRA_TEXT.
        General.share(_activity, "some.app", "title", "text");
        Intent sent = shadowOf(_activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("some.app", sent.getPackage());
        assertEquals("text", sent.getStringExtra(Intent.EXTRA_TEXT));

        // With activity checking on, starting an intent that nothing resolves fails. share catches
        // that and shows a toast naming the package.
        shadowOf(_activity.getApplication()).checkActivities(true);
        General.share(_activity, "some.app", "title", null);
        assertEquals("some.app is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareBOpensAChooser() {
        // shareB wraps an ACTION_SEND that carries subject and text in a chooser.
        General.shareB(_activity, "some.app", "subject", "title");
        Intent chooser = shadowOf(_activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("subject", inner.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("title", inner.getStringExtra(Intent.EXTRA_TEXT));

        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "other.app.Share";
        info.nonLocalizedLabel = "Other";
        // Once another app resolves a text/plain send, the inner intent names that app's activity
        // as its explicit component.
        shadowOf(_activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
        General.shareB(_activity, "some.app", "subject", "title");
        inner = shadowOf(_activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("other.app/other.app.Share", inner.getComponent().flattenToString());
    }

    @Test
    public void pictureAddToGalleryAsksTheScanner() {
        File picture = new File(_activity.getFilesDir(), "p.png");
        General.pictureAddToGallery(_activity, picture);
        // The gallery is asked through the first broadcast sent, a media-scanner intent whose data
        // is the file's Uri.
        Intent scan = shadowOf(_activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(picture), scan.getData());
    }

    @Test
    public void playSoundFromAPathAndAResource() {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/a.mp3"), info);
        // playSound returns a player that is already playing.
        MediaPlayer player = General.playSound("/sdcard/a.mp3", null);
        assertTrue(player.isPlaying());

        // Robolectric plays a resource from this address and reads nothing of it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                "android.resource://jp.zalsano.telloaltsetter/" + R.string.app_name), info);
        List<MediaPlayer> created = new ArrayList<>();
        // Records every MediaPlayer created, so the test can check that each overload builds one
        // player from the resource id.
        ShadowMediaPlayer.setCreateListener((player1, shadow) -> created.add(player1));
        General.playSound(_activity, R.string.app_name);
        General.playSound((Context) _activity, R.string.app_name);
        assertEquals(2, created.size());
        for (MediaPlayer p : created) {
            assertEquals(R.string.app_name, shadowOf(p).getSourceResId());
            assertTrue(p.isPlaying());
        }
    }

    @Test
    public void checkFileNameAndLs() {
        File dir = _activity.getFilesDir();
        // checkFileName is true when the parent folder exists and false when it does not. ok.txt
        // is left in place, because ls then lists it as the first entry.
        assertTrue(General.checkFileName(new File(dir, "ok.txt").getPath()));
        assertFalse(General.checkFileName(new File(dir, "none/x.txt").getPath()));
        assertEquals("ok.txt", General.ls(dir.getPath())[0].getName());
        // ls returns null for a folder that does not exist.
        assertNull(General.ls(new File(dir, "none").getPath()));
    }
}
