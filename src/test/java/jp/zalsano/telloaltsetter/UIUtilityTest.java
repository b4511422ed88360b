/*
 * Drives UIUtility inside a Robolectric activity whose content is a LinearLayout holding a
 * TextView, an EditText and an ImageButton. Results are checked through Robolectric shadows:
 * dialog titles, messages, buttons and listeners, toasts, label and edit-text helpers, widths,
 * screen size and orientation locking, system UI flags, and mail intents. Dialog button clicks
 * reach their listeners only once the main looper is idled.
 */
package jp.zalsano.telloaltsetter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UIUtilityTest {

    /**
     * Ids of the three child views; the constructor gives each its index plus one.
     */
    private static final int LABEL = 1, EDIT = 2, IMAGE = 3;

    /**
     * Field initializers run per test instance, and JUnit makes one instance per test, so each
     * test gets a fresh activity and layout.
     */
    private final Activity _activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final LinearLayout _root = new LinearLayout(_activity);

    public UIUtilityTest() {
        View[] views = {new TextView(_activity), new EditText(_activity), new ImageButton(_activity)};
        for (int i = 0; i < views.length; i++) {
            views[i].setId(i + 1);
            _root.addView(views[i]);
        }
        // Set as content so that lookups through the activity find the same views as lookups
        // through _root.
        _activity.setContentView(_root);
    }

    private String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void messagesHaveTitleTextAndOk() {
        // A one-element array lets the lambda change the count.
        int[] clicked = {0};
        DialogInterface.OnClickListener count = (dialog, which) -> clicked[0]++;
        UIUtility.showMsg(_activity, R.string.confirm, "one", count);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirm", shadowOf(dialog).getTitle().toString());
        assertEquals("one", message(dialog));
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The dialog cannot be dismissed by back or an outside touch, only by its button.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click listener is delivered through the main looper, so it runs only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicked[0]);

        // An application context, not only an activity, is accepted for showing a message.
        UIUtility.showMsg(_activity.getApplicationContext(), R.string.error, "two", null);
        assertEquals("two", message(ShadowAlertDialog.getLatestAlertDialog()));
        UIUtility.showMsgAndTitle(_activity, "Title", "three", null);
        assertEquals("Title", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        UIUtility.showErrorAlertMsg(_activity, "four", null);
        assertEquals("ERROR!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void yesNoDialogsPlaceTheirListeners() {
        StringBuilder clicks = new StringBuilder();
        DialogInterface.OnClickListener yes = (d, w) -> clicks.append("yes "), no = (d, w) -> clicks.append("no ");
        // With custom labels, "Do" goes on the negative button and "Skip" on the positive. The
        // click below shows that the no listener sits on the positive one.
        AlertDialog labelled = UIUtility.showYesNoDialog(_activity, "t", "m", "Do", yes, no, "Skip");
        assertEquals("Skip", labelled.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Do", labelled.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        labelled.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog plain = UIUtility.showYesNoDialog(_activity, "t", "m", yes, no);
        assertEquals("YES", plain.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        plain.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // One idle delivers both queued clicks in order, giving "no yes ".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no yes ", clicks.toString());
        // A null no listener leaves the negative button gone.
        AlertDialog yesOnly = UIUtility.showYesNoDialog(_activity, "t", "m", yes, null);
        assertEquals(View.GONE, yesOnly.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void toasts() {
        UIUtility.toast(_activity, R.string.Succeeded);
        assertEquals("The altitude limit was set.", ShadowToast.getTextOfLatestToast());
        UIUtility.toast(_activity, "text");
        assertEquals("text", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void labelsEditTextsAndButtons() {
        UIUtility.setTextToLabel(_activity, LABEL, "a");
        assertEquals("a", ((TextView) _root.findViewById(LABEL)).getText().toString());
        UIUtility.setTextToLabel(_root, LABEL, "b");
        assertEquals("b", ((TextView) _root.findViewById(LABEL)).getText().toString());
        // An id with no view is ignored without throwing.
        UIUtility.setTextToLabel(_activity, 99, "ignored");
        UIUtility.setLabelTextSize(_root, LABEL, 30f);
        // getTextSize reads back pixels, so the check allows half a pixel.
        assertEquals(30f, ((TextView) _root.findViewById(LABEL)).getTextSize(), 0.5f);

        // Set through the activity and read back through the layout; both reach the same EditText.
        UIUtility.setEditText(_activity, EDIT, "c");
        assertEquals("c", UIUtility.getTextFromEditText(_root, EDIT));
        UIUtility.setEditText(_root, EDIT, "d");
        assertEquals("d", UIUtility.getTextFromEditText(_root, EDIT));
        // A missing id reads as an empty string.
        assertEquals("", UIUtility.getTextFromEditText(_root, 99));

        ImageButton image = (ImageButton) _root.findViewById(IMAGE);
        UIUtility.enableImageButton(_root, IMAGE, false);
        assertFalse(image.isEnabled());
        // Disabling also dims the button to half alpha, and enabling restores full alpha.
        assertEquals(0.5f, image.getAlpha(), 0f);
        UIUtility.enableImageButton(_root, IMAGE, true);
        assertEquals(1f, image.getAlpha(), 0f);
        ColorDrawable background = new ColorDrawable(0xFF00FF00);
        UIUtility.setImageButtonBackground(image, background);
        assertSame(background, image.getBackground());
    }

    @Test
    public void widthIsSetOrAdded() {
        // Worked example: width 100 plus 10 gives 110 when not replacing; with replace true the
        // width becomes 40.
        _root.setLayoutParams(new ViewGroup.LayoutParams(100, 50));
        UIUtility.setWidth(_root, 10, false);
        assertEquals(110, _root.getLayoutParams().width);
        UIUtility.setWidth(_root, 40, true);
        assertEquals(40, _root.getLayoutParams().width);
    }

    @Test
    public void screenAndOrientation() {
        Point size = UIUtility.getScreenSize(_activity);
        assertEquals(_activity.getResources().getDisplayMetrics().widthPixels, size.x);
        Point real = UIUtility.getRealSize(_activity);
        // The real size is at least the usable screen size in each direction.
        assertTrue(real.x >= size.x && real.y >= size.y && real.y > 0);
        // Status bar height is 0 in this environment.
        assertEquals(0, UIUtility.getStatusBarHeight(_activity));

        assertFalse(UIUtility.isLandscapeOrientation(_activity));
        // Locking while in portrait requests sensor portrait.
        UIUtility.orientationControl(_activity, true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, _activity.getRequestedOrientation());
        // New qualifiers apply only to activities built afterwards, so a new activity is needed to
        // see landscape.
        RuntimeEnvironment.setQualifiers("+land");
        Activity landscape = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(UIUtility.isLandscapeOrientation(landscape));
        UIUtility.orientationControl(landscape, true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, landscape.getRequestedOrientation());
        UIUtility.orientationControl(landscape, false);
        // Unlocking returns the request to unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, landscape.getRequestedOrientation());
    }

    @Test
    public void hideNavigation() {
        // Expected result of both overloads: the navigation bar hidden in sticky immersive mode.
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        UIUtility.setHideNavigation(_activity);
        assertEquals(flags, _activity.getWindow().getDecorView().getSystemUiVisibility());
        UIUtility.setHideNavigation(_root);
        assertEquals(flags, _root.getSystemUiVisibility());
    }

    @Test
    public void mailIntents() throws Exception {
        UIUtility.callSendMailIntent(_activity, "a@example.com", "subject", "text");
        // The mail helper starts an activity, and the shadow hands back that intent.
        Intent mail = shadowOf(_activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("a@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("text", mail.getStringExtra(Intent.EXTRA_TEXT));

        File log = new File(_activity.getFilesDir(), "log.txt");
        // The file must exist before it can be shared.
        log.createNewFile();
        UIUtility.callSendMailIntentWithFile(_activity, "a@example.com", "subject", "text", log.getPath());
        mail = shadowOf(_activity).getNextStartedActivity();
        // The attachment goes as a content URI under the app's file provider, not as a file path,
        // and readers get a read grant.
        Uri stream = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://jp.zalsano.telloaltsetter.fileprovider/files/log.txt", stream.toString());
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // With a null path no activity is started.
        UIUtility.callSendMailIntentWithFile(_activity, "a@example.com", "subject", "text", null);
        assertNull(shadowOf(_activity).getNextStartedActivity());
    }
}
