/*
 * Wraps one named SharedPreferences file with typed getters and setters, and collects app, device
 * and storage-path information when it is constructed. The constructor finds data and cache
 * directories on internal storage, on primary external storage and on a removable card, and
 * creates them. From KitKat on, it takes the first two volumes that the system reports, with
 * per-device fallbacks. Before KitKat, it probes an environment variable and then FileUtility's
 * mount lookups. Getters return fixed defaults when a key is missing, and setters accept a shared
 * Editor so that several puts can be committed together.
 */
package jp.zalsano.telloaltsetter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;

public class Setting {

    private static final String TAG = "Setting";

    public static String KEY_SETTING_IS_INITIALIZED = "KEY_SETTING_IS_INITIALIZED";

    public static String KEY_FIRST_RUN_TIME = "KEY_FIRST_RUN_TIME";
    public static String KEY_REVIEW_INTERVAL = "KEY_REVIEW_INTERVAL";
    public static String KEY_RUN_COUNT = "KEY_RUN_COUNT";
    public static String KEY_RUN_COUNT_OFF = "KEY_RUN_COUNT_OFF";


    /**
     * Set to null by clear(); every getter then returns its default instead of reading.
     */
    private SharedPreferences _prefs = null;

    /**
     * Each path stays "" when its location is not found.
     */
    protected String _appDataPath = "";
    protected String _appDataPath_SD ="";
    protected String _appCachePath = "";
    protected String _appCachePath_SD = "";
    protected String _appDataPath_innerSD = "";
    protected String _appCachePath_innerSD = "";

    protected Context _context = null;
    private String _settingName = "";

    public String _appName = "";
    public String _verName = "";
    public String _osVersion;
    public int _apiLevel;
    public String _deviceName = "";
    public String _carrierName = "";



    @TargetApi(Build.VERSION_CODES.KITKAT)
    public Setting(Context context, String settingName){

        _settingName = settingName;
        _context = context;

        // Opened with MODE_MULTI_PROCESS under the name the caller passes; MainActivity uses the
        // package name.
        _prefs = _context.getSharedPreferences(_settingName, Context.MODE_MULTI_PROCESS);

        _osVersion = android.os.Build.VERSION.RELEASE;
        _apiLevel = android.os.Build.VERSION.SDK_INT;

        //パッケージ名(com.example.package)
        _appName = context.getPackageName();

        //デバイス情報
        _deviceName = android.os.Build.BRAND + " " + android.os.Build.DEVICE;

        //通信事業者情報
        TelephonyManager telephonyManager;
        // The carrier name comes from the SIM operator and stays "" when no telephony service is
        // returned.
        telephonyManager = (TelephonyManager)context.getSystemService( Context.TELEPHONY_SERVICE );
        // getSystemService can return null on devices without telephony; the name then stays "".
        if (telephonyManager != null) _carrierName = telephonyManager.getSimOperatorName();

        //アプリの内部ストレージデータを保存するパスを取得
        _appDataPath = context.getFilesDir().getAbsolutePath();
        _appCachePath = context.getCacheDir().getAbsolutePath();

        if(_apiLevel >= Build.VERSION_CODES.KITKAT){

            // Index 0 is the primary external volume (stored as innerSD) and index 1 the removable
            // card when present. Null entries for unmounted volumes are skipped, which leaves that
            // path "".
            File[] dirs = context.getExternalFilesDirs(null);
            if (dirs != null) {
                if (  dirs.length > 0)
                    if (dirs[0] != null) _appDataPath_innerSD = dirs[0].toString();
                if (dirs.length > 1)
                    if(dirs[1] != null ) _appDataPath_SD = dirs[1].toString();
            }
            dirs = context.getExternalCacheDirs();
            if (dirs != null) {
                if (  dirs.length > 0)
                    if (dirs[0] != null) _appCachePath_innerSD = dirs[0].toString();
                if (dirs.length > 1)
                    if(dirs[1] != null ) _appCachePath_SD = dirs[1].toString();
            }


            //内部sd以外のsdの場所が見つからないとき
            if( (_appDataPath_SD == null) || (_appDataPath_SD.length() < 1) ){
                //非対応機種については個別対応(freetel FTJ152A android 5.1)
                if( (_deviceName.equals("freetel FTJ152A")) && (_osVersion.equals("5.1")) ){
                    _appDataPath_SD = "/storage/sdcard0/Android/data/" + _appName;
                    _appCachePath_SD = "/storage/sdcard0/Android/data/" + _appName + Environment.getDownloadCacheDirectory();
                }else if(_deviceName.equals("Teclast p80h_d4c8") && (_osVersion.equals("5.1")) ){
                    String sdPath = FileUtility.findExSDPath();
                    if((sdPath != null)&&(sdPath.length() > 1)){
                        _appDataPath_SD = sdPath + "/Android/data/" + _appName;
                        _appCachePath_SD = sdPath + "/Android/data/" + _appName + Environment.getDownloadCacheDirectory();
                    }
                }
            }
            // Its success result is ignored on this branch.
            makeAppDataPath_SD(_appDataPath_SD, _appCachePath_SD);
        }else{
          //KitKat未満の場合

            boolean isSuccess = false;
            String devPath = "";

            String extAltPath = System.getenv("EXTERNAL_ALT_STORAGE");
            if(extAltPath != null){
                extAltPath = System.getenv("EXTERNAL_ALT_STORAGE");
                if( (extAltPath != null)&&(extAltPath.length() > 1) ){
                    _appDataPath_SD = extAltPath + "/Android/data/" + _appName;
                    _appCachePath_SD = extAltPath + "/Android/data/" + _appName + Environment.getDownloadCacheDirectory();

                    if(makeAppDataPath_SD(_appDataPath_SD, _appCachePath_SD)){ //作成成功
                        isSuccess = true;
                    }
                }
            }

            if( !isSuccess) {
                //外部UDになくて内部sdにあるパスが、外部sdカードである
                devPath = FileUtility.getMount_sd();
                if(devPath == null) devPath = FileUtility.findExSDPath();
                if( (devPath != null)&&(devPath.length() > 1) ){
                    _appDataPath_SD = devPath + "/Android/data/" + _appName;
                    _appCachePath_SD = devPath + "/Android/data/" + _appName + Environment.getDownloadCacheDirectory();

                    if(makeAppDataPath_SD(_appDataPath_SD, _appCachePath_SD)){ //作成成功
                        isSuccess = true;
                    }
                }
            }

            // devPath is set only by the second attempt, so this runs only when a mount was found
            // but its Android/data directories could not be made.
            if( (!isSuccess) && (devPath != null)&&(devPath.length() > 1)){ //Android/data に作れない場合は直下の data に作成
                _appDataPath_SD = devPath + "/data/" + _appName;
                _appCachePath_SD = devPath + "/data/" + _appName + Environment.getDownloadCacheDirectory();

                FileUtility.makeNotExistDir(devPath + "/data");

                makeAppDataPath_SD(_appDataPath_SD, _appCachePath_SD);
            }

            String appPath_innerSD;
            // On this branch the inner path comes from getExternalStorageDirectory. Each cache
            // path is the data path with the download-cache directory's path appended.
            File fl = new File(Environment.getExternalStorageDirectory().getPath());
            if( fl != null) {
                appPath_innerSD = fl.getAbsolutePath();
                if( appPath_innerSD != null){
                    _appDataPath_innerSD = appPath_innerSD + "/Android/data/" + _appName;
                    _appCachePath_innerSD = appPath_innerSD + "/Android/data/" + _appName + Environment.getDownloadCacheDirectory();

                    makeAppDataPath_SD(_appDataPath_innerSD, _appCachePath_innerSD);
                }
            }
        }

        Log.d(TAG,"AppPath:" + _appDataPath);
        Log.d(TAG,"AppPath_SD:" + _appDataPath_SD);
        Log.d(TAG,"AppPath_cache:" + _appCachePath);
        Log.d(TAG,"AppPath_cache_SD:" + _appCachePath_SD);
        Log.d(TAG,"AppPath_dataInnerSD:" + _appDataPath_innerSD);
        Log.d(TAG,"AppPath_cacheInnerSD:" + _appCachePath_innerSD);

        //ディレクトリが無ければ作成
        String[] pathAry = new String[]{_appDataPath, _appCachePath};
        // Only the two internal paths are checked here, since the external ones were handled
        // above. mkdir makes just the last level, and a failure is only logged.
        for(int i=0; i <= pathAry.length-1; i++){
            if(!FileUtility.existsFile(pathAry[i])){
                File uf = new File(pathAry[i]);
                Log.d(TAG,"notExistsFile:" + pathAry[i]);
                if(!uf.mkdir()) Log.d(TAG,"notExistsFile:fault!" + pathAry[i]);
            }
        }


        PackageManager packageManager = context.getPackageManager();
        try{
            // The version name stays "" if the package lookup throws.
            _verName = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "AppName:" + _appName + " Version:" + _verName);

    }

    /**
     * Drops the context and preferences. Afterwards the getters return defaults, and
     * remakeSharedPreferences returns without reopening.
     */
    public void clear(){
        _context = null;
        _settingName = null;
        _prefs = null;
    }

    /**
     * Tries both directories even when the first fails, and returns true only if both succeed.
     */
    public boolean makeAppDataPath_SD(String appDataPath_SD, String _appCachePath_SD) {

        //create path
        boolean bSuccess = FileUtility.makeNotExistDir(appDataPath_SD);
        if( ! FileUtility.makeNotExistDir(_appCachePath_SD)) bSuccess = false;

        return bSuccess;
    }

    /**
     * Fetches the preference object again by its stored name; it does nothing once clear() has
     * run.
     */
    public void remakeSharedPreferences() {

        if( _context == null) return;

        _prefs = null;

        _prefs = _context.getSharedPreferences(_settingName, Context.MODE_MULTI_PROCESS);

    }


    /**
     * Callers can pass this editor to several setters with isCommit false and then commit once.
     */
    public SharedPreferences.Editor getEdit(){
        return _prefs.edit();
    }




    public boolean getBool(String keyName){
        if( _prefs == null) return false;

        return _prefs.getBoolean(keyName, false);
    }

    /**
     * With a null editor, a fresh one is made and is not returned, so the value is written only
     * when isCommit is true. The same rule holds for every setter below.
     */
    public void setBool(SharedPreferences.Editor inEditor, String keyName, Boolean value, boolean isCommit){
        SharedPreferences.Editor editor = inEditor;
        if( editor == null) editor = _prefs.edit();

        editor.putBoolean(keyName, value);

        if( isCommit) editor.commit();
    }


    /**
     * Returns -1 for a missing key or after clear(); MainActivity treats -1 as an invalid unit and
     * resets it.
     */
    public int getInteger(String keyName){
        if( _prefs == null) return -1;

        return _prefs.getInt(keyName, -1);
    }

    public void setInteger(SharedPreferences.Editor inEditor, String keyName, int value, boolean isCommit){
        SharedPreferences.Editor editor = inEditor;
        if( editor == null) editor = _prefs.edit();

        editor.putInt(keyName, value);

        if( isCommit) editor.commit();
    }


    /**
     * Returns -1 both for a missing key and after clear().
     */
    public Long getLong(String keyName){
        if( _prefs == null) return Long.valueOf(-1);

        return _prefs.getLong(keyName, -1);
    }

    public void setLong(SharedPreferences.Editor inEditor, String keyName, Long value, boolean isCommit){
        SharedPreferences.Editor editor = inEditor;
        if( editor == null) editor = _prefs.edit();

        editor.putLong(keyName, value);

        if( isCommit) editor.commit();
    }

    public float getFloat(String keyName){
        if( _prefs == null) return -1.0f;

        return _prefs.getFloat(keyName, -1.0f);
    }

    public void setFloat(SharedPreferences.Editor inEditor, String keyName, float value, boolean isCommit){
        SharedPreferences.Editor editor = inEditor;
        if( editor == null) editor = _prefs.edit();

        editor.putFloat(keyName, value);

        if( isCommit) editor.commit();
    }

    public String getString(String keyName){
        if( _prefs == null) return "";

        return _prefs.getString(keyName, "");
    }

    public void setString(SharedPreferences.Editor inEditor, String keyName, String value, boolean isCommit){
        SharedPreferences.Editor editor = inEditor;
        if( editor == null) editor = _prefs.edit();

        editor.putString(keyName, value);

        if( isCommit) editor.commit();
    }

    public String getAppDataPath(){
        return _appDataPath;
    }
    public String getAppDataPathSD(){
        return _appDataPath_SD;
    }
    public String getCachePath(){
        return _appCachePath;
    }
    public String getCachePathSD(){
        return _appCachePath_SD;
    }
    public String getAppName(){
        return _appName;
    }
    public String getVerName(){
        return _verName;
    }
    public int getApiLevel(){
        return _apiLevel;
    }


    /**
     * Returns -1.0 when there is no context, for example after clear().
     */
    public float getDensity(){

        float ret = -1.0f;
        if((_context != null)&&_context.getResources() != null){
            final DisplayMetrics metrics = _context.getResources().getDisplayMetrics();
            ret = metrics.density;
        }

        return ret;
    }


}
