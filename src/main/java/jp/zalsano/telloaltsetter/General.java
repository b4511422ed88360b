/*
 * Static helpers for an Android app: date formatting and second-based arithmetic, packing and
 * splitting 0xRRGGBB colour integers, HTML escaping and symbol trimming, sound playback, package
 * and network queries, share intents, 2D segment tests, and drawing clock faces and outlined text
 * on canvases. All methods are static and keep no state between calls; the fields are constants.
 * The colour helpers share one path: format the int as hex with String.format, keep the last six
 * digits with cut8Hex, then parse two-digit pairs. The clock drawers reuse colorWithHex for their
 * paint colour.
 */
package jp.zalsano.telloaltsetter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class General {
	
	/**
	 * Indices for the hit parameter of getHexRGBone and RGBWithHex, in the order the two-digit
	 * pairs appear in the six-digit hex string.
	 */
	static public final int COLOR_NUM_R = 0;
	static public final int COLOR_NUM_G = 1;
	static public final int COLOR_NUM_B = 2;
	
	static public File[] ls(String path) {
		File dir = new File(path);
		// File.listFiles returns null when the path is not a readable directory, so callers must
		// check for null.
		return dir.listFiles();
	}
	
	/**
	 * Emits one "class/line" line per frame, innermost first; maxLines of zero or less means no
	 * limit, so maxLines 2 gives at most two newline-terminated entries.
	 */
	static public String getExceptionClassAndLines(Exception e, int maxLines) {
		StackTraceElement[] ste = e.getStackTrace();
		StringBuffer sb = new StringBuffer();
		if(maxLines <= 0) maxLines = Integer.MAX_VALUE;
		for(int i=0; i<ste.length && i<maxLines; i++) {
			sb.append(ste[i].getClassName() + "/" + ste[i].getLineNumber() + "\n");
		}
		return sb.toString();
	}
	
	/**
	 * Keeps the last '/' segment, then the text before its first dot: "a/b/photo.v2.jpg" gives
	 * "photo" and ".hidden" gives "". String.split drops trailing empty segments, so "/" splits to
	 * nothing and null is returned.
	 */
	static public String splitOnlyFileName(String path) {
		String[] ret = path.split("/");
		String fileName = null;
		if(ret.length > 0) {
			fileName = ret[ret.length-1];
			String[] ret2 = fileName.split("\\.");
			if(ret2.length > 0) fileName = ret2[0];
		}
		return fileName;
	}
	
	public static String normalizeHTML(String html) {
		if(html == null) return "";
		// '&' is replaced first so the '&' inside entities added later is not escaped again:
		// "<a&b>" becomes "&lt;a&amp;b&gt;". Single quotes are left unchanged.
		return new String(html).replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
	}
	
	public static String normalizePath(String path) {
		if(path == null) return "";
		// A leading symbol or surrogate pair is trimmed before the regex removes every '/', ':',
		// ';', '<', '>' and space.
		path = cutFirstEmojiString(path);
		return path.replaceAll("/|:|;|>|<|$| ", "");
	}
	
	public static Date toDate(String s) {
        // SimpleDateFormat is lenient by default, so an out-of-range field such as month 13 rolls
        // into the next year instead of failing; only text that does not parse at all returns
        // null.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        sdf.setTimeZone(TimeZone.getDefault());
        Date ret = null;
        try {
        	ret = sdf.parse(s);
        } catch (ParseException e) {
        	return null;
        }
        return ret;
	}
	
	/** 現在日時を指定パターンの文字で返す */
	public static String getNowDateTime(String pattern) {
        // A new formatter is created per call because SimpleDateFormat instances must not be
        // shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        sdf.setTimeZone(TimeZone.getDefault());
        Date now = new Date();
        return sdf.format(now);
	}
	
	/** 指定日時を指定パターンの文字で返す */
	public static String getDateTime(Date date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(date);
	}
	
	public static String formatComma(int num) {
		// Groups digits in threes with a minus prefix for negatives: 1234567 gives "1,234,567",
		// -1000 gives "-1,000"; separators follow the default locale's symbols.
		DecimalFormat dformat = new DecimalFormat("#,##0;-#,##0");
		return dformat.format(num);
	}
	
	/** 音を連続して鳴らすと止めないで再生して鳴らせる */
	public static void playSound(Activity mainActivity, int resourceId) {
		// Each call makes its own player and frees it in the completion listener, so repeated
		// calls overlap instead of cutting each other off. MediaPlayer.create returns null for a
		// resource it cannot play, which makes the next line throw.
		MediaPlayer mp = MediaPlayer.create(mainActivity, resourceId);
		mp.start();
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
	      @Override
	      public void onCompletion(MediaPlayer mp) {
	    	mp.release();
	      }
	    });
	}
	
	/** 音を連続して鳴らすと止めないで再生して鳴らせる */
	public static void playSound(Context context, int resourceId) {
		// Same as the Activity overload; any Context that can open the raw resource works.
		MediaPlayer mp = MediaPlayer.create(context, resourceId);
		mp.start();
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
	      @Override
	      public void onCompletion(MediaPlayer mp) {
	    	mp.release();
	      }
	    });
	}
	
	/** 音を連続して鳴らすと止めないで再生して鳴らせる */
	public static MediaPlayer playSound(String mp3path, MediaPlayer mediaPlayer) {
		// A null player is replaced by a new one. When prepare fails, the IOException is only
		// printed and the player is returned unstarted.
		if(mediaPlayer == null) mediaPlayer = new MediaPlayer();
		// MediaPlayer にデータ ソースを設定します
		try {
			// A passed-in player must be idle (new or reset); otherwise setDataSource throws
			// IllegalStateException, which this catch does not handle. prepare blocks the calling
			// thread until the file is ready.
			mediaPlayer.setDataSource(mp3path);
			mediaPlayer.setLooping(false);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mediaPlayer;
	}
	
	/** 
	 * 端末の言語設定を調べる 
	 * @return 日本語だけtrue
	 */
	public static boolean isLocaleJapanese() {
		Locale currentLocale = Locale.getDefault();
		// Locale.equals compares language, country and variant, so only ja_JP matches; plain "ja"
		// returns false.
		return Locale.JAPAN.equals(currentLocale);
	}
	
	/**
	 * アプリのVersion 名を取得する
	 * 
	 * @param activity
	 * @return Version 名
	 */
	static public String getAppVersion(Activity activity) {
		PackageManager pm = activity.getPackageManager();
        String versionName = "";
        try {
                PackageInfo packageInfo = pm.getPackageInfo(activity.getPackageName(),
                                PackageManager.GET_ACTIVITIES);
                // A failed lookup leaves the empty string; a null versionName yields "Ver null".
                versionName = "Ver " + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
        }
        return versionName;
	}

	
	/**
	 * 2 つの日時の差を秒で取得
	 * 
	 * @return の値は second
	 * 
	 */
	static public long getDifferenceSecond(Date _d1, Date _d2) {
		// Result is d2 minus d1, positive when d2 is later; integer division truncates toward
		// zero, so 1999 ms gives 1 and -1999 ms gives -1. A null date gives 0, the same as equal
		// times.
		if(_d1 == null || _d2 == null) return 0;
		return (_d2.getTime() - _d1.getTime()) / 1000;
	}
	static public long getDifferenceSecond(long _d1, long _d2) {
		// Same truncating difference for epoch milliseconds.
		return (_d2 - _d1) / 1000;
	}
	static public Date getDateCalcSecond(Date _d1, long _d2) {
		if(_d1 == null) return null;
		// Negative seconds move the date back; null in gives null out.
		return new Date(_d1.getTime() + _d2*1000);
	}
	
	static public int getClock(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH");
		int Rtn = -1;
		try {
			// "HH" yields the hour of day 0 to 23 in the default zone; -1 is returned when
			// formatting fails, e.g. for a null date.
			Rtn = Integer.valueOf(sdf.format(date));
		} catch (Exception e) {
		}
		return Rtn;
	}
	
	public static boolean checkFileName(String fileName) {
		boolean vFile = true;
		File file = new File(fileName);
		try {
			// Opening a FileWriter creates the file or truncates it to empty, so a successful
			// check leaves an empty file at that path.
			FileWriter fo = new FileWriter(file);
			vFile = true;
			fo.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return vFile;
	}

	public static boolean isToday(Date date) {
		boolean flg = false;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
		// Compares calendar days in the default zone as "yyyyMMdd" strings; a null date throws.
		String todayStr = simpleDateFormat.format(date);
		String nowStr = simpleDateFormat.format(new Date());
		if(todayStr.equals(nowStr)) flg = true;
		return flg;
	}
	
	public static String makeTimeString(Date date) {
		// Fourteen fixed-width digits, so strings for four-digit years sort in time order.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		return simpleDateFormat.format(date);
	}
	
	/** 16進数の色コードと透過度で色を設定したものを返す */
	public static int colorWithHex(int hexR, float alpha) {
		// Alpha 0.0 to 1.0 is scaled and truncated: 0.5f gives 127.
		return colorWithHex(hexR, (int)(alpha*255));
	}
	
	public static int colorWithHex(int hexR, int alpha) { 
		// "%06X" pads to six digits and a set top byte gives eight; cut8Hex then drops the top
		// byte, so 0x80FF8800 becomes "FF8800": red 255, green 136, blue 0, with alpha from the
		// argument.
		String hexStr = String.format("%06X", hexR);
		hexStr = cut8Hex(hexStr);
		int[] rgb = new int[3];
		for(int i=0; i<3; i++) {
			String substr = hexStr.substring(i*2, i*2+2);
			rgb[i] = Integer.parseInt(substr, 16);
		}
		return Color.argb(alpha, rgb[0], rgb[1], rgb[2]);
	} 
	
	/** 色の濃度（手動でやってるのでありえない悪い方法だけど） */
	public static int getRGBBrightness(int hexR) {
		// Plain average of the three channels with integer division: 0xFF8800 gives (255+136+0)/3
		// = 130.
		String hexStr = String.format("%06X", hexR);
		hexStr = cut8Hex(hexStr);
		int[] rgb = new int[3];
		int bright = 0;
		for(int i=0; i<3; i++) {
			String substr = hexStr.substring(i*2, i*2+2);
			rgb[i] = Integer.parseInt(substr, 16);
			bright += rgb[i];
		}
		return bright/3;
	}
	
	public static String cut8Hex(String hexStr) {
		// Callers format with at least six digits; longer strings lose their leading alpha digits,
		// shorter ones are returned unchanged.
		if(hexStr.length() > 6) {
			return hexStr.substring(hexStr.length()-6, hexStr.length());
		} else {
			return hexStr;
		}
	}
	
	public static int getHexRGBone(int hexR, int hit) {
		// An out-of-range index returns 0, which callers cannot tell apart from a zero channel.
		if(hit < 0 || hit > 2) return 0;
		String hexStr = String.format("%06X", hexR);
		hexStr = cut8Hex(hexStr);
		String substr = hexStr.substring(hit*2, hit*2+2);
		return Integer.parseInt(substr, 16);
	}
	
	public static int addRGB(int hexR, int addR, int addG, int addB) {
		String hexStr = String.format("%06X", hexR);
		hexStr = cut8Hex(hexStr);
		int[] rgb = new int[3];
		rgb[0] = Integer.parseInt(hexStr.substring(0, 2), 16);
		rgb[1] = Integer.parseInt(hexStr.substring(2, 4), 16);
		rgb[2] = Integer.parseInt(hexStr.substring(4, 6), 16);
		// Each addition is capped so the sum stays at 255: red 240 plus 40 would be 280, so addR
		// becomes 15 and red ends at 255. The result has no alpha byte.
		addR = rgb[0] + addR <= 255 ? addR : 255 - rgb[0];
		addG = rgb[1] + addG <= 255 ? addG : 255 - rgb[1];
		addB = rgb[2] + addB <= 255 ? addB : 255 - rgb[2];
		return RGBtoRGBHex(rgb[0] + addR, rgb[1] + addG, rgb[2] + addB);
	}
	
	public static final int ARGBtoARGBHex(int a, int r, int g, int b) {
		// For a of 128 or more the sum overflows into a negative int, which is the same bit
		// pattern Android uses for such colours: a=255 gives 0xFF000000.
		return a * 0x1000000 + r * 0x010000 + g * 0x000100 + b;
	}
	
	public static final int RGBtoRGBHex(int r, int g, int b) {
		// Channels are not masked, so a value above 255 carries into the next channel up.
		return r * 0x010000 + g * 0x000100 + b;
	}
	
	public static final float RGBWithHex(int hexR, int hit) { 
		if(hit < 0 || hit > 2) return 0;
		String hexStr = String.format("%06X", hexR);
		hexStr = cut8Hex(hexStr);
		String substr = hexStr.substring(hit*2, hit*2+2);
		// Same channel as getHexRGBone scaled to 0.0 to 1.0: 0x80 gives 128/255, about 0.502.
		return ((float)Integer.parseInt(substr, 16))/255f;
	}
	
	public static final float getAlphaByARGB(int hexRGBA) {
		// "%08X" pads to eight digits so the first pair is always alpha; negative ints print their
		// two's-complement bits, so 0xFF112233 gives alpha 1.0.
		String hexStr = String.format("%08X", hexRGBA);
		String substr = hexStr.substring(0, 2);
		return ((float)Integer.parseInt(substr, 16))/255f;
	}
	
	public static final String RGB2HexString(int r, int g, int b) { 
		int v = r * 0x010000 + g * 0x000100 + b;
		// Lowercase with no padding, so (0,0,255) gives "ff", not "0000ff".
		String hexStr = String.format("%x", v);
		return hexStr;
	}
	
	public static String checkNullString(String s) {
		if(s == null) return "";
		return s;
	}
	
	public static String secToTimeString(double s) {
		// Each part is truncated: 3725.9 gives h=1, m=(int)125.9/60=2, sec=(int)5.9=5, "01:02:05".
		// Hours do not wrap at 24.
		int h = (int)(s / (60*60.0));
		int m = (int)(s - h*60*60) / 60;
		int sec = (int)(s - (h*60*60+m*60));
		return String.format("%02d:%02d:%02d", h, m, sec);
	}
	
	/** bitmap を 引数の Rect で Crop する */
	public static Bitmap imageByCropping(Bitmap bitmap, Rect rectCut) {
		Paint mPaint = new Paint();
		Log.d("General", "rectCut.width():" + String.valueOf(rectCut.width()));
		// The output is always 250x200 and the source rect is stretched to fill it, so the aspect
		// ratio changes unless rectCut is 5:4.
		Bitmap cutBitmap = Bitmap.createBitmap(250, 200, Bitmap.Config.ARGB_8888);
		Canvas cutCanvas = new Canvas(cutBitmap);
		cutCanvas.drawBitmap(bitmap, rectCut, new Rect(0, 0, 250, 200), mPaint);
		return cutBitmap;
	}
	
	public static void pictureAddToGallery(Activity activity, File targetFile) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(targetFile);
        scanIntent.setData(contentUri);
        // Asks the media scanner to index the file so gallery apps can list it.
        activity.sendBroadcast(scanIntent);
	}
	
	public static boolean isInstallApp(Activity activity, String processName) {
		final PackageManager pm = activity.getPackageManager();
		final List<ApplicationInfo> installAppList = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		for(ApplicationInfo info : installAppList) {
			// ApplicationInfo.processName defaults to the package name unless the manifest sets
			// another; the first match returns true.
			if(processName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}
	
	public static String getActivityNameWithPackageName(Activity activity, String packageName , Intent i){
	    final PackageManager pm = activity.getPackageManager();
	    // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT; the first one
	    // from packageName wins, and null means none resolved.
	    final List<ResolveInfo> resolveAppList = pm.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);

	    for(final ResolveInfo info : resolveAppList){
	        final ActivityInfo actInfo = info.activityInfo;
	        if(actInfo.packageName.equals(packageName)){
	            return actInfo.name;
	        }
	    }
	    return null;
	}
	
	/**
	 * 指定パッケージのアプリで共有する
	 */
	public static void share(Activity activity, String packageName, String title, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, title);
		if(text != null && text.length() > 0) {
			// This key is the same string as Intent.EXTRA_TEXT, so a non-empty text replaces
			// title; otherwise title is what gets sent.
			intent.putExtra("android.intent.extra.TEXT", text);
		}
		// Restricting to one package makes startActivity throw ActivityNotFoundException when that
		// app cannot handle the intent, which the catch turns into a toast.
		intent.setPackage(packageName);
		try {
		   activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, packageName + " is not installed", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * ネットワークに繋がっているかどうかを判定する
	 * @return ネットワークに接続されている場合はtrue、それ以外はfalseを返す
	 */
	public static boolean isConnectNetWork(Context context) {
		// コネクティビティ マネージャオブジェクト取得
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// ネットワーク情報の取得
		NetworkInfo nwInfo = cm.getActiveNetworkInfo();

		// （主に）ネットワーク接続確認
		if (nwInfo != null) {
			// isConnected is true only once a connection is established; with no active network
			// the info is null and false is returned.
			return nwInfo.isConnected();
		}
		return false;
	}
	
	/**
	 * 通常Share用
	 */
	public static void shareB(Activity activity, String packageName, String subject, String title) {
		// Builds one explicit intent per resolving activity so each appears in the chooser with
		// its own label and icon; with none resolved, a plain chooser is shown.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");

		// 題名
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

		// 本文
		shareIntent.putExtra(Intent.EXTRA_TEXT, title);

		// 選択画面のタイトルを指定
		String strShareTitle = "Share";

		PackageManager packageManager = activity.getPackageManager();
		List<ResolveInfo> resInfo = packageManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

		if (resInfo.isEmpty()) {
			// 共有できるアクティビティがない場合
			activity.startActivity(Intent.createChooser(shareIntent, strShareTitle));
		} else {
			// 共有できるアクティビティがある場合
			List<Intent> targetIntents = new ArrayList<Intent>();

			// Sorting by display label fixes the order the intents are added in.
			Collections.sort(resInfo, new ResolveInfo.DisplayNameComparator(packageManager));
			for (ResolveInfo resolveInfo : resInfo) {
				// The copy keeps the type, subject and text; setClassName makes it target exactly
				// one activity.
				Intent targetIntent = new Intent(shareIntent);
				targetIntent.putExtra(Intent.EXTRA_TEXT, title);
				targetIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
				// LabeledIntent carries the source package and icon resource so the chooser can
				// show each app's own label and icon.
				targetIntents.add(new LabeledIntent(targetIntent, resolveInfo.activityInfo.packageName, resolveInfo.loadLabel(packageManager), resolveInfo.icon));
			}

			// 最後の一個のIntentを取得しchooserを作成
			Intent chooser = Intent.createChooser(targetIntents.remove(targetIntents.size() - 1), strShareTitle);

			// それまでのintentは渡して
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new LabeledIntent[targetIntents.size()]));

			activity.startActivity(chooser);
		}
	}
	
	/** 線分と点が衝突しているかどうかを判定 */
	public static boolean isCllisionPointAndLine(Point P, Point S, Point E) {
		double lineLength =  Math.sqrt(  Math.pow(E.x - S.x, 2) + Math.pow(E.y - S.y , 2) );
		double PointLength =  Math.sqrt ( Math.pow(P.x - S.x, 2) +  Math.pow(P.y - S.y, 2) );
		// The dot product of S→E and S→P equals the product of their lengths only when both point
		// the same way, i.e. P lies on the ray from S through E; lineLength >= PointLength keeps P
		// no farther than E. S(0,0), E(10,0), P(4,0): diff 0, true; P(4,1): diff about 1.23,
		// false. The 0.1 tolerance is absolute, not scaled by length.
		double diffLength= Math.abs((E.x - S.x) * (P.x - S.x) + (E.y - S.y) * (P.y - S.y) - lineLength * PointLength);

		return diffLength < 0.1 && lineLength >= PointLength;
	}
	
	/* POINT0 から PointV01 までの線分と POINT2 から POINT3 までの線分が交差しているかを判定 */
	/* 同一直線上に重なる場合も true                                                          */

	public static boolean isIntersecting( Point POINT0 , Point PointV01 , Point POINT2 , Point POINT3 ) {
		double  Ta ;
	  double Tb ;
	  double  d ;

	  // d is the cross product of the two direction vectors; zero means the segments are parallel.
	  d = ( PointV01.x - POINT0.x ) * ( POINT3.y - POINT2.y ) - ( PointV01.y - POINT0.y ) * ( POINT3.x - POINT2.x ) ;
	  if ( d == 0 ) {                  /* ２つの線分は平行および同一直線上にある */
	    // Both cross products are zero only when the segments lie on one common line; for parallel
	    // segments that is exactly when true is returned.
	    return (( POINT0.y - POINT2.y ) * ( POINT3.x - POINT2.x ) - ( POINT0.x - POINT2.x ) * ( POINT3.y - POINT2.y ) == 0
	         && ( POINT0.y - POINT2.y ) * ( PointV01.x - POINT0.x ) - ( POINT0.x - POINT2.x ) * ( PointV01.y - POINT0.y ) == 0 ) ? true : false ;
	  }
	  // Ta is the fraction along POINT0 to PointV01 and Tb the fraction along POINT2 to POINT3
	  // where the lines cross. For (0,0)-(2,2) and (0,2)-(2,0): d=-8, Ta=-4/-8=0.5, Tb=0.5,
	  // crossing at (1,1).
	  Ta = ( ( POINT0.y - POINT2.y ) * ( POINT3.x - POINT2.x ) - ( POINT0.x - POINT2.x ) * ( POINT3.y - POINT2.y ) ) / d;
	  Tb = ( ( POINT0.y - POINT2.y ) * ( PointV01.x - POINT0.x  ) - ( POINT0.x - POINT2.x ) * ( PointV01.y - POINT0.y  ) ) / d;

	  // Bounds are inclusive, so segments touching at an endpoint count as intersecting.
	  return ((Ta >= 0  && Ta <= 1)  && (Tb >= 0 && Tb <= 1 )) ? true : false ;
	}
	
	/**
	 * HTMLエンティティ等を元の文字に戻す
	 */
	public static String decodeHTML(String html) {
		if(html == null) return "";
		// Replacements run in order and "&amp;" is decoded last, so "&amp;lt;" becomes "&lt;"
		// rather than "<". Matching is case-sensitive, so "%0D" is left as is.
		return new String(html).replaceAll("&quot;", "\"").replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("%27", "'").replaceAll("&nbsp;", " ").replaceAll("%0d", "\n").replaceAll("&copy;", "@").replaceAll("&amp;", "&");
	}
	
	public static String getHourString(double inTime, String fmtHour, String fmtOnly) {
		String ret = null;
		try {
			// inTime is in minutes: 135.7 gives hour 2 and min (int)135.7-120=15, formatted with
			// fmtHour; 120 gives min 0 and uses fmtOnly with the hour alone. A format that does
			// not match its arguments leaves null.
			int hour = (int) Math.floor(inTime/60);
			int min = (int) inTime - hour*60;
			if(min == 0) {
				ret = String.format(fmtOnly, hour);
			} else {
				ret = String.format(fmtHour, hour, min);
			}
		} catch (Exception e) { }
		
		return ret;
	}
	
	public static String getStars(int rate) {
		StringBuffer sb = new StringBuffer();
		// One star per point; a rate above 5 or below 1 gives an empty string.
		for(int i=0; i<rate && rate<=5; i++) {
			sb.append("★");
		}
		return sb.toString();
	}
	/** 時計Canvasを作る */
	public static Bitmap drawClock(Date d, int size, int strokeWidth, int colorHex) {
		Bitmap clockBitmap = null;
		try {
			clockBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			// A bitmap too large to allocate yields null instead of an error.
			return null;
		}
		Canvas clockCanvas = new Canvas(clockBitmap);
		// Alpha is forced to 255; any top byte in colorHex is dropped.
		int color = colorWithHex(colorHex, 1.0f);
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStrokeWidth(strokeWidth);
		paint.setAntiAlias(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
		
		// 描画タイプを「線」に設定
		paint.setStyle(Paint.Style.STROKE);
		
		double centerP = size / 2.0;
		// The circle radius is 95% of half the size, which keeps the ring inside the bitmap edge.
		double clockCircleR = size/2.0 * 0.95f;
		
		// 時計の円を描画
		clockCanvas.drawCircle(size / 2, size / 2, (float) clockCircleR, paint);
		
        // インスタンス化します
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        
        // Calendar.HOUR is the 12-hour field, 0 to 11.
        double hour = calendar.get(Calendar.HOUR);
        // Minute hand angle in degrees clockwise from 12 o'clock.
        double minute = (calendar.get(Calendar.MINUTE)/60.0)*360.0;
        // The hour hand advances a twelfth of the minute angle, and 90 is subtracted because
        // canvas angle 0 points to 3 o'clock with y growing downward: 3:30 gives 15+90-90 = 15
        // degrees.
        double hourAngle = minute/12.0 + (hour/12.0)*360.0 - 90.0;
        // The hour hand is 60% of the radius and the minute hand 80%.
        double hur = clockCircleR*0.60f;
		
        //　時針
        float hourPointX = (float) (centerP + hur*Math.cos(Math.toRadians(hourAngle)));
        float hourPointY = (float) (centerP + hur*Math.sin(Math.toRadians(hourAngle)));
        // The shift comes after hourAngle is computed, since hourAngle needs the unshifted minute
        // angle.
        minute = minute - 90.0;
        clockCanvas.drawLine(size / 2, size / 2, hourPointX, hourPointY, paint);
		
		// 分針
        hur = clockCircleR*0.80f;
		float minFX = (float) (centerP + hur*Math.cos(Math.toRadians(minute)));
		float minFY = (float) (centerP + hur*Math.sin(Math.toRadians(minute)));
		clockCanvas.drawLine(size / 2, size / 2, minFX, minFY, paint);
		
		return clockBitmap;
	}
	
	/** 時計Canvasを作る */
	public static Bitmap drawTime(double hourMin, int size, int strokeWidth, int colorHex) {
		Bitmap clockBitmap = null;
		try {
			clockBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			return null;
		}
		Canvas clockCanvas = new Canvas(clockBitmap);
		int color = colorWithHex(colorHex, 1.0f);
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStrokeWidth(strokeWidth);
		paint.setAntiAlias(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
		
		// 描画タイプを「線」に設定
		paint.setStyle(Paint.Style.STROKE);
		
		double centerP = size / 2.0;
		double clockCircleR = size/2.0 * 0.95f;
		
		// 時計の円を描画
		clockCanvas.drawCircle(size / 2, size / 2, (float) clockCircleR, paint);
		
        // hourMin is minutes since midnight; hours of 12 or more draw the same as the hour minus
        // 12.
        double hour = Math.floor(hourMin/(60.0));
        // Minutes are rounded before conversion: 150.4 gives hour 2, minutes 30, minute hand at 90
        // degrees (6 o'clock).
        double minute = Math.round(hourMin-hour*60)/60.0*360.0 - 90.0;
        // Same hour-hand rule as drawClock: 150.4 gives 60+15-90 = -15 degrees, halfway between 2
        // and 3.
        double hourAngle = ((hour/12.0) * 360.0) + (Math.round(hourMin-hour*60)/60.0*360.0 / 12.0) - 90.0;
        double hur = clockCircleR*0.60f;
		
        //　時針
        float hourPointX = (float) (centerP + hur*Math.cos(Math.toRadians(hourAngle)));
        float hourPointY = (float) (centerP + hur*Math.sin(Math.toRadians(hourAngle)));
        clockCanvas.drawLine(size / 2, size / 2, hourPointX, hourPointY, paint);
		
		// 分針
        hur = clockCircleR*0.80f;
		float minFX = (float) (centerP + hur*Math.cos(Math.toRadians(minute)));
		float minFY = (float) (centerP + hur*Math.sin(Math.toRadians(minute)));
		clockCanvas.drawLine(size / 2, size / 2, minFX, minFY, paint);
		
		return clockBitmap;
	}
	
	static public boolean isEmoji(char cc) {
		// These are java.lang.Character's surrogate checks, so the wider low range defined in this
		// class does not apply here.
		if( Character.isHighSurrogate(cc) || Character.isLowSurrogate(cc) || isKigou(cc) ) return true;
		return false;
	}
	static public String cutFirstEmojiString(String st) {
		// Only the first char is examined; null or empty gives "".
		if(st == null || st.length() < 1) return "";
		char cc1 = st.charAt(0);
		
		// おちる文字
		if(isKigou(cc1)) {
			// isKigou is tested first so a single-char symbol drops one char, while any other
			// match drops two, one surrogate pair.
			return st.substring(1, st.length());
		} else if(isEmoji(cc1)) {
			return st.substring(2, st.length());
		}
		
		return st;
	}
	static public boolean isKigou(char cc) {
		// Matches a few CJK symbol chars plus two whole ranges: U+3200 to U+33FF and U+2020 to
		// U+2BFF, the latter spanning arrows, dingbats and other symbol blocks.
		return cc == '\u3004' || cc == '\u3012' || cc == '\u3020' || cc == '\u3030' || cc == '\u3036' || cc == '\u303c'|| cc == '\u303d' || ( cc >= '\u3200' && cc <= '\u33ff' ) || ( cc >= '\u2020' && cc <= '\u2bff' );
	}
	
	/** Unicode the lower limit of high surrogates */
    public static final char MIN_HIGH_SURROGATE = '\uD800';
    /** Unicode the upper limit of high surrogates */
    public static final char MAX_HIGH_SURROGATE = '\uDBFF';
    /** Unicode the lower limit of lower surrogates  */
    public static final char MIN_LOW_SURROGATE  = '\uDC00';
    /** Upper limit of lower surrogates, extended up to the variation selectors */
    public static final char MAX_LOW_SURROGATE  = '\uFE0F';
    /**
     * Whether the specified char is within the high surrogate range
     */
    static public boolean isHighSurrogate(char cc) {
            // Same range as Character's high surrogate check.
            return MIN_HIGH_SURROGATE <= cc && MAX_HIGH_SURROGATE >= cc ;
    }
    static public boolean isLowSurrogate(char cc) {
    	// Accepts every char from U+DC00 to U+FE0F, which also includes the private use area and
    	// the variation selectors.
    	return MIN_LOW_SURROGATE <= cc && MAX_LOW_SURROGATE >= cc ;
    }


	/**
	 * Draws the text twice at the same spot, stroked outline then fill on top, giving outlined
	 * text. It leaves mPaint set to FILL with fillColor and the final text size.
	 */
	public static void drawTextCanvas(Canvas cv, Paint mPaint, int width, int xOffset, int yBaseLine, String text, int strokeColor, int strokeWidth, int fillColor, int textH, float density) {
        // textH is divided by density to get the text size.
        int fontsize = (int)(textH/density);
		mPaint.setColor(strokeColor);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(strokeWidth);
		mPaint.setTextSize(fontsize);
		float textlen = mPaint.measureText(text);
		if(textlen > width) {
			// 文字サイズを下限まで小さくして収める
			while(textlen > width && fontsize > (int)(20/density)) {
				fontsize--;
				mPaint.setTextSize(fontsize);
				textlen = mPaint.measureText(text);
			}
			
			// それでも収まらない場合は末尾を削る
			if(textlen > width) {
				// Drops two chars per pass and stops at five chars or fewer, so the text can still
				// be wider than width.
				while(textlen > width && text.length() > 5) {
					text = text.substring(0, text.length() -2);
					mPaint.setTextSize(fontsize);
					textlen = mPaint.measureText(text);
				}
			}
			
		}
		// xOffset 0 centres the text, a negative value right-aligns it, and a positive value is
		// used as the left edge.
		if(xOffset == 0) {
			xOffset = (int)((width-textlen)/2);
		} else if(xOffset < 0) {
			xOffset = (int)(width-textlen);
		}
		CharSequence cs = text;
		cv.drawText(cs, 0, cs.length(), xOffset, yBaseLine, mPaint);
		
		// 内部のカラー表示
		mPaint.setColor(fillColor);
		mPaint.setStyle(Paint.Style.FILL);
		// The fill pass reuses the same text and offset so it lines up with the outline.
		cs = text;
		cv.drawText(cs, 0, cs.length(), xOffset, yBaseLine, mPaint);
	}
}
