/*
 * Static helpers for Android screens: they find views by resource id and set their text, text
 * size, enabled look or width, show toasts and modal alert dialogs, read display size and
 * orientation, lock or release rotation, hide the navigation bar, and start a send intent for mail
 * with an optional attached file. The class holds no state; each method acts only on the Activity,
 * View or Context passed in. Each lookup by id does nothing, or returns an empty string, when the
 * id is not found. Checks on Build.VERSION.SDK_INT choose between newer and older platform calls.
 */
package jp.zalsano.telloaltsetter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.SpannableStringBuilder;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Method;

public class UIUtility {

    /**
     * findViewById returns null when the id is not in the activity's current layout, and then the
     * text is dropped without error; a view under that id that is not a TextView would throw
     * ClassCastException at the cast.
     */
    public static void setTextToLabel(Activity activity, int resId, String text){
        TextView t = (TextView) activity.findViewById(resId);
        if(t != null){
            t.setText(text);
        }
    }

    /**
     * Uses the top edge of the decor view's visible display frame as the height, so the result
     * equals the status bar height only while the status bar is what covers the top of the window.
     */
    public static int getStatusBarHeight(Activity activity) {
        Rect rect = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

    /**
     * From JELLY_BEAN (API 16) the drawable replaces the button's background; on older versions it
     * is set as the button's image, drawn over the existing background instead of replacing it.
     */
    public static void setImageButtonBackground(ImageButton imb, Drawable background) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imb.setBackground(background);
        } else {
            imb.setImageDrawable(background);
        }
    }
    /**
     * size goes to TextView.setTextSize(float), which reads it in scaled pixels (sp).
     */
    public static void setLabelTextSize(View parent, int id, float size){
        TextView t = (TextView) parent.findViewById(id);
        if(t != null){
            t.setTextSize(size);
        }
    }
    public static void setEditText(Activity activity, int resId, String text){
        EditText e = (EditText) activity.findViewById(resId);
        if(e != null){
            e.setText(text);
        }
    }
    public static void setTextToLabel(View parent, int resId, String text){
        TextView t = (TextView) parent.findViewById(resId);
        if(t != null){
            t.setText(text);
        }
    }
    public static void setEditText(View parent, int resId, String text){
        EditText e = (EditText) parent.findViewById(resId);
        if(e != null){
            e.setText(text);
        }
    }
    /**
     * When no view has resId it returns "", the same as an empty field, so a caller cannot tell a
     * missing view from empty input.
     */
    public static final String getTextFromEditText(View parent, int resId){
        EditText t = (EditText)parent.findViewById(resId);
        if(t != null){
            return ((SpannableStringBuilder) t.getText()).toString();
        }
        return "";
    }

    /**
     * Besides switching the enabled state, alpha dims a disabled button to half opacity so the
     * state is visible, and enabling restores full opacity.
     */
    public static void enableImageButton(View parent, int resId, boolean enable){
        ImageButton bt = (ImageButton) parent.findViewById(resId);
        if(bt == null) return;
        bt.setEnabled(enable);
        if(enable){
            bt.setAlpha(1.0f);
        } else{
            bt.setAlpha(0.5f);
        }
    }

    /**
     * Both overloads show a LENGTH_LONG toast, this one from a string resource id and the next
     * from a ready string.
     */
    public static void toast(Context context, int id){
        Toast.makeText(context, id, Toast.LENGTH_LONG).show();
    }
    public static void toast(Context context, String msg){
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * setCancelable(false) stops the back key and outside taps from closing the dialog, so only
     * the OK button ends it; a null listener still lets OK dismiss it.
     */
    public static void showMsg(Context context, int title, String msg, DialogInterface.OnClickListener listener)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setMessage(msg);
        alert.setPositiveButton("OK", listener);
        alert.setCancelable(false);
        alert.show();
    }
    /**
     * Same dialog as the Context overload; an Activity argument picks this one because it is the
     * more specific type.
     */
    public static void showMsg(Activity activity, int title, String msg, DialogInterface.OnClickListener listener)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(title);
        alert.setMessage(msg);
        alert.setPositiveButton("OK", listener);
        alert.setCancelable(false);
        alert.show();
    }
    /**
     * Takes the title as a String rather than a resource id; otherwise builds the same
     * non-cancellable OK dialog.
     */
    public static void showMsgAndTitle(Context context, String title, String msg, DialogInterface.OnClickListener listener)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setMessage(msg);
        alert.setPositiveButton("OK", listener);
        alert.setCancelable(false);
        alert.show();
    }
    /**
     * The "no" label and listener go on the positive button and the "yes" ones on the negative
     * button. A button is added only when its listener is non-null, so with both null the dialog
     * has no buttons and, not being cancellable, closes only through the returned AlertDialog.
     */
    public static AlertDialog showYesNoDialog(Context context, String title, String msg, String yesLabel,
                                              DialogInterface.OnClickListener listener_yes, DialogInterface.OnClickListener listenr_no, String no_label) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setMessage(msg);
        alert.setCancelable(false);
        if (listenr_no != null) {
            alert.setPositiveButton(no_label, listenr_no);
        }
        if (listener_yes != null) {
            alert.setNegativeButton(yesLabel, listener_yes);
        }
        return alert.show();
    }
    /**
     * Fixed labels: YES on the positive button and NO on the negative one, each added only when
     * its listener is non-null, with the same no-button case as the overload above.
     */
    public static AlertDialog showYesNoDialog(Context context, String title, String msg, DialogInterface.OnClickListener positiveListener,
                                              DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setMessage(msg);
        alert.setCancelable(false);
        if (negativeListener != null) {
            alert.setNegativeButton("NO", negativeListener);
        }
        if (positiveListener != null) {
            alert.setPositiveButton("YES", positiveListener);
        }
        return alert.show();
    }

    /**
     * Wraps showMsgAndTitle with the fixed title "ERROR!!".
     */
    public static void showErrorAlertMsg(Context context, String msg, DialogInterface.OnClickListener listener){
        showMsgAndTitle(context, "ERROR!!", msg, listener);
    }

    /**
     * Display.getSize gives the size available to the app, which can leave out system decoration
     * such as the navigation bar; getRealSize below gives the whole display.
     */
    public static Point getScreenSize(Activity activity){
        Display disp = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        disp.getSize(size);
        return size;
    }
    /**
     * The lint suppression covers the direct getRealSize call, which the SDK_INT check guards at
     * run time.
     */
    @SuppressLint("NewApi")
        public static Point getRealSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point screenWH = new Point(0, 0);
        /* デバイスのサイズを直接取得できるＡＰＩを使用 */
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealSize(screenWH); // 直接ピクセル数で取得可能
        }
        /* デバイスのサイズを直接取得できないのでリフレクションを使用 */
        else if (Build.VERSION.SDK_INT >= 13)
        {
            try {
                /* デバイスの幅を取得 */
                Method getRawWidth = Display.class.getMethod("getRawWidth");
                /* デバイスの高さを取得 */
                Method getRawHeight = Display.class.getMethod("getRawHeight");
                /* リフレクション経由でデバイスサイズを取得 */
                screenWH.set(
                        ((Integer) getRawWidth.invoke(display)).intValue(),
                        ((Integer) getRawHeight.invoke(display)).intValue()
                );
            } catch (Exception e) {
                // Failures of the method lookup or invoke are printed and swallowed, and the same
                // zero point comes back below API 13, so callers must check for (0, 0).
                e.printStackTrace();
            }
        }
        /* デバイスのサイズを取得できなければ (0, 0) を返す */
        return screenWH;
    }
    /**
     * Any orientation other than landscape, including undefined, gives false.
     */
    public static boolean isLandscapeOrientation(Activity activity){
        Configuration configuration = activity.getResources().getConfiguration();
        if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
            //横方向の時
            return true;
        }
        return false;
    }
    /**
     * true locks the current orientation using the sensor variants, which still let the screen
     * turn 180 degrees within landscape or within portrait; false hands rotation back to the
     * system. When the orientation is neither landscape nor portrait, true changes nothing.
     */
    public static void orientationControl(Activity activity, boolean enable){
        if(enable == false){
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }else {
            Configuration configuration = activity.getResources().getConfiguration();
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // 横画面に固定
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // 縦画面に固定
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }

    }
    /**
     * spec true sets width outright; false adds it to the current value, e.g. 300 plus 50 gives
     * 350. The add works on the raw number, so a MATCH_PARENT width of -1 plus 50 gives 49. target
     * must already have layout params, or the field access throws NullPointerException.
     */
    public static void setWidth(ViewGroup target, int width, boolean spec){
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        if(spec) {
            lp.width = width;
        }else{
            lp.width = lp.width + width;
        }
        target.setLayoutParams(lp);
    }

    //ディスプレイの下記アイコンを消す
    public static void setHideNavigation(Activity activity){
        //下記のアイコンを表示しない
        //戻る、ホーム、アプリ一覧
        if(Build.VERSION.SDK_INT>=19) {
            // These flags need API 19; on older versions the call does nothing. With
            // IMMERSIVE_STICKY an edge swipe shows the bars only for a moment before they hide
            // again by themselves.
            activity.getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }
    }

    //ディスプレイの下記アイコンを消す
    public static void setHideNavigation(View viewRoot){
        //下記のアイコンを表示しない
        //戻る、ホーム、アプリ一覧
        if(Build.VERSION.SDK_INT>=19) {
            // Same flags as the Activity overload, set on the given view instead of the window's
            // decor view.
            viewRoot.setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

            );
        }
    }
    /**
     * Starts ACTION_SEND directly, without a chooser; startActivity throws
     * ActivityNotFoundException when no installed app accepts this "text/Gmail" type. EXTRA_EMAIL
     * is given as a one-element array, the form the intent expects.
     */
    public static void callSendMailIntent(Activity activity, String adr, String subject, String text) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/Gmail");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{adr});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(intent);
    }
    /**
     * The intent is built and started only when fpath is non-null; with null the method returns
     * without any effect.
     */
    public static void callSendMailIntentWithFile(Activity activity, String adr, String subject, String text, String fpath) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/Gmail");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{adr});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if(fpath != null) {
            File f = new File(fpath);
            // Below API 23 a file Uri is attached directly; from 23 a content Uri comes from
            // FileProvider under the app's fileprovider authority, and the grant flags let the
            // receiving app open it. getUriForFile throws IllegalArgumentException when the file
            // is outside the provider's configured paths.
            if (Build.VERSION.SDK_INT < 23)
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
            else {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Uri fileuri = FileProvider.getUriForFile(activity, "jp.zalsano.telloaltsetter.fileprovider", f);
                intent.putExtra(Intent.EXTRA_STREAM, fileuri);
            }
            intent.putExtra(Intent.EXTRA_TEXT, text);
            activity.startActivity(intent);
        }
    }
}
