/*
 * Static helpers for file I/O on Android: copying, downloading, bitmap size probing and saving,
 * asset text reading, zipping and unzipping, recursive deletion and sizing, and locating removable
 * SD storage. The class has no fields, so the methods share no state and can be called in any
 * order. Most methods catch their own exceptions and report failure through a false, null or -1
 * return, or by printing a stack trace, instead of throwing. Several methods build paths by plain
 * string concatenation, so directory arguments must already end with a separator.
 */
package jp.zalsano.telloaltsetter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileUtility {
    /**
     * Copies the whole content of src into dst through file channels, creating or truncating dst;
     * errors are only printed and the caller gets no result to check.
     */
    public static void copy(File src, File dst) {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            // The source is opened first, so if src cannot be opened the exception fires before
            // dst is created or truncated.
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each channel is closed in its own try so a failure closing the first still lets the
            // second close; closing a channel also closes its stream.
            if (inChannel != null) try {
                inChannel.close();
            } catch (IOException e) {
            }
            if (outChannel != null) try {
                outChannel.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Lists the paths of volumes reported as removable by calling getVolumeList, getPath and
     * isRemovable through reflection, because these are looked up by name rather than called
     * directly.
     */
    public static String[] getRemovableStoragePaths(Context context) {
        List<String> removableStoragePaths = new ArrayList<String>();
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            // get sdcard list
            Method getVolumeList = sm.getClass().getDeclaredMethod("getVolumeList");
            // getDeclaredMethod looks only at the runtime class itself, so each volume object must
            // declare getPath and isRemovable directly for the lookup to succeed.
            Object[] volList = (Object[]) getVolumeList.invoke(sm);

            for (Object vol : volList) {
                // get path
                Method getPath = vol.getClass().getDeclaredMethod("getPath");
                // check removable
                Method isRemovable = vol.getClass().getDeclaredMethod("isRemovable");

                String path = (String) getPath.invoke(vol);
                boolean removable = (Boolean) isRemovable.invoke(vol);

                if (removable) {
                    // add list
                    removableStoragePaths.add(path);
                }
            }
        }
        catch (ClassCastException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                // If reflection fails partway through the loop, the paths already collected are
                // still returned; a failure before the loop gives an empty array, never null.
                e.printStackTrace();
            }
        return removableStoragePaths.toArray(new String[0]);
    }
    /**
     * Returns whether anything exists at filepath, a directory as well as a file.
     */
    public static boolean existsFile( String filepath ) {
        File file = new File(filepath );
        if( file == null ) {
            return false;
        } else {
            return file.exists();
        }
    }

    /**
     * Downloads urlstring into savepath, overwriting any existing file, and returns savepath on
     * success or null on any exception.
     */
    public static String readFileFromWeb( String urlstring, String savepath ) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(urlstring);
            URLConnection conn = url.openConnection();
            is = conn.getInputStream();
            File file = new File(savepath);
            // Passing false opens the file in overwrite mode, so a second download to the same
            // path replaces the first instead of appending.
            fos = new FileOutputStream(file, false);
            int b;
            // Copies one byte per read call; -1 marks the end of the response body.
            b = is.read();
            while( b != -1 ) {
                fos.write(b);
                b = is.read();
            }
            fos.close();
            is.close();
            return savepath;
        }  catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path; after the explicit closes above these calls do nothing further,
            // and on failure they release whichever stream was opened. A failed download can leave
            // a partial file at savepath.
            closeStream(fos);
            closeStream(is);
        }
        return null;
    }

    /**
     * Reads only the image header: with inJustDecodeBounds set, decodeStream fills outWidth,
     * outHeight and the MIME type without allocating pixels. Returns null if the file cannot be
     * opened or closing it fails.
     */
    public static BitmapFactory.Options getBitmapSize( String filepath ) {

        InputStream in = null;
        BitmapFactory.Options options = null;
        try {
            in = new FileInputStream(filepath);
            if (in != null) {
                options = new BitmapFactory.Options();
                if (options != null) {
                    // Must be set before decodeStream, otherwise the full bitmap would be decoded
                    // and returned only to be discarded.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(in, null, options);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // A close failure discards the result even though the bounds were already
                    // read.
                    options = null;
                }
            }
        }
        return options;
    }

    /**
     * Encodes the bitmap as JPEG at quality 80 into memory first, then writes the bytes to file,
     * overwriting it; returns false on any write exception.
     */
    public static boolean saveBitmapJpeg( Bitmap bitmap, String file ) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
        byte[] arr = os.toByteArray();
        File f = new File( file );
        BufferedOutputStream bos = null;
        try {
            FileOutputStream fos = new FileOutputStream(f);
            bos = new BufferedOutputStream(fos);
            bos.write(arr);
            bos.flush();
            bos.close();
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStream(bos);
        }
        return false;
    }

    /**
     * Same flow as saveBitmapJpeg but in PNG; PNG is lossless, so the quality value 100 does not
     * change the output.
     */
    public static boolean saveBitmap(Bitmap bitmap, String file) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        byte[] arr = os.toByteArray();

        File f = new File(file);
        BufferedOutputStream bos = null;
        try {
            FileOutputStream fos = new FileOutputStream(f);
            bos = new BufferedOutputStream(fos);
            bos.write(arr);
            bos.flush();
            bos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStream(bos);
        }
        return false;
    }

    /**
     * Decodes the whole file into a Bitmap; a missing file throws FileNotFoundException, while
     * undecodable data makes decodeStream return null.
     */
    public static Bitmap readFileToBitmap(String filepath) throws FileNotFoundException {
        File file = new File( filepath );
        FileInputStream in = new FileInputStream(file);
        Bitmap org_bitmap = BitmapFactory.decodeStream(in);
        closeStream(in);
        return org_bitmap;
    }

    /**
     * Reads an asset as text line by line; each line ends with a single \n whatever terminator it
     * had, so a file with CRLF endings comes back with LF only.
     */
    public static String readTextFileFromAsset(Activity activity, String filename) {
        StringBuilder sb = new StringBuilder();
        InputStream is = null;
        BufferedReader br = null;
        try {
            // テキストファイルを読み込む
            is = activity.getAssets().open( filename );
            br = new BufferedReader(new InputStreamReader(is));
            String txtLine = null;
            while ((txtLine = br.readLine()) != null) {
                // On a read error the catch below is silent and the text read so far is returned;
                // if the asset cannot be opened the result is an empty string.
                sb.append(txtLine+"\n");
            }
        } catch (Exception e) {
            // 読み込みに失敗した場合はそこまでの内容を返す
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (Exception e) {
                //ファイルクローズに失敗
            }
        }
        return new String(sb);
    }

    /**
     * Context overload with the same behaviour; a call passing an Activity resolves to the
     * Activity overload above because it is the more specific type.
     */
    public static String readTextFileFromAsset(Context context, String filename) {
        StringBuilder sb = new StringBuilder();
        InputStream is = null;
        BufferedReader br = null;
        try {
            // テキストファイルを読み込む
            is = context.getAssets().open( filename );
            br = new BufferedReader(new InputStreamReader(is));
            String txtLine = null;
            while ((txtLine = br.readLine()) != null) {
                sb.append(txtLine+"\n");
            }
        } catch (Exception e) {
            // 読み込みに失敗した場合はそこまでの内容を返す
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (Exception e) {
                //ファイルクローズに失敗
            }
        }
        return new String(sb);
    }

    /**
     * Zips the files named in filelist, each read from path + name, into path + outputfilename;
     * returns true only when every entry was written.
     */
    public static boolean compressZip(List<String> filelist, String path, String outputfilename ) {

        byte[] buf = new byte[1024];
        // Entry names come from a copy with duplicates renamed, so two inputs named a.txt become
        // entries a.txt and a_1.txt; the copy has the same size and order, so index i lines up in
        // both lists.
        List<String> tmpfilelist = FileUtility.renameSameFile(filelist);
        ZipOutputStream zipout = null;
        try {
            // Plain concatenation: path must end with a separator, e.g. "/data/x/" with "out.zip"
            // gives "/data/x/out.zip".
            String zipfilepath = path + outputfilename;
            zipout = new ZipOutputStream(new FileOutputStream(zipfilepath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        FileInputStream in = null;
        try {
            for (int i = 0; i < filelist.size(); i++) {
                // 圧縮するファイルの読み込み指定
                in = new FileInputStream(path + filelist.get(i));
                // Entryの生成、ファイル情報書き込み
                String name = tmpfilelist.get(i);
                // putNextEntry must come before writing the bytes and closeEntry after, or the
                // data would land in the wrong entry.
                zipout.putNextEntry(new ZipEntry(name));
                // 対象ファイルの読み込み、書き込み
                int len;
                while ((len = in.read(buf)) != -1) {
                    zipout.write(buf, 0, len);
                }
                //ストリームクローズ
                in.close();
                zipout.closeEntry();
            }
            // On any failure the finally block closes the streams and false is returned, but the
            // partly written zip stays on disk.
            zipout.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeStream(in);
            closeStream(zipout);
        }
        return false;
    }

    /**
     * Extracts every entry of the zip into destpath, which must end with a separator since names
     * are appended directly.
     */
    public static boolean extractZip(String zipfilepath, String destpath ) {
        ZipInputStream zis = null;
        BufferedOutputStream os = null;
        try
        {
            zis = new ZipInputStream(new FileInputStream(zipfilepath));
            ZipEntry ze = null;
            while ((ze = zis.getNextEntry()) != null) {
                // Only the last name component of the entry is kept, so "img/a.png" is written to
                // destpath + "a.png"; entries with the same final name in different folders
                // overwrite each other.
                File f = new File(ze.getName());
                    os = new BufferedOutputStream(new FileOutputStream(destpath+f.getName()));
                    int byteread = 0;
                    byte[] buf = new byte[1024];
                    while ((byteread = zis.read(buf)) != -1) {
                        os.write(buf, 0, byteread);
                    }
                    zis.closeEntry();
                    os.close();
            }
            // Reached after all entries are written; an empty archive also returns true.
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeStream(os);
            closeStream(zis);
        }
        return false;
    }

    /**
     * Creates the directory at fullpath if nothing exists there; returns true when something
     * already exists at that path, even a plain file.
     */
    public static boolean makeNotExistDir( String fullpath  ) {
        // fullpathはファイル名も含めるとうまくいかない

        if( fullpath == null || fullpath.length() < 1 ) {
            return false;
        }
        if( existsFile( fullpath ) == false ) {
            File dir = new File( fullpath );
            // mkdir makes only the last level, so this returns false when the parent directory is
            // missing.
            return dir.mkdir();
        }
        return true;
    }

    /** Closes a stream that may be null or already closed; a failure is only printed. */
    private static void closeStream(Closeable stream) {
        if (stream == null) return;
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 同じファイル名を変更する
    public static List<String> renameSameFile(List<String> filelist ) {
        // Returns a renamed copy without touching the input; each later duplicate of a name gets
        // _N inserted before its first dot, with one counter shared across all names.
        List<String> ret = new ArrayList<String>( filelist );
        int count = 1;
        for (int i = 0; i < ret.size(); i++) {
            for (int j = i + 1; j < ret.size(); j++) {
                if (ret.get(i).equals(ret.get(j))) {
                    // Splitting at the first dot keeps multi-part extensions whole: for
                    // ["b.tar.gz", "b.tar.gz"] the second becomes "b_1.tar.gz". With ["a", "a",
                    // "c.txt", "c.txt"] the results are "a_1" then "c_2.txt", since count keeps
                    // rising.
                    int index = ret.get(j).indexOf(".");
                    if (index < 0) index = ret.get(j).length(); // no dot: no extension
                    String ext = ret.get(j).substring(index);// 拡張子 (with its dot)
                    String filename = ret.get(j).substring(0, index);
                    String rename = String.format("%s_%d%s", filename, count, ext);
                    count++;
                    ret.set(j,rename);
                }
            }
        }
        return ret;
    }

    /**
     * Ensures the directory exists, then deletes its direct children; subdirectories are removed
     * only if already empty, since deleting a non-empty directory fails.
     */
    public static void removeFilesInPath(String path) {
        FileUtility.makeNotExistDir(path); // 存在しない場合作成
        File dir = new File(path);// ファイルオブジェクトを作成
        File filelist[] = dir.listFiles();// ディレクトリに存在するファイルオブジェクトを配列で取得
        if (filelist != null) {
            for (int i = 0; i < filelist.length; i++) {
                filelist[i].delete();
            }
        }
    }

    /**
     * Deletes every file below path recursively while keeping all directories; returns how many
     * deletions were attempted, or -1 for a null or empty path.
     */
    public static long removeFilesInPathWithOutFolder(String path) {
        long count = 0;
        if( path == null || path.equals("")) {
            return -1;
        }
        File dir = new File(path);// ファイルオブジェクトを作成
        File filelist[] = dir.listFiles();// ディレクトリに存在するファイルオブジェクトを配列で取得
        if (filelist != null) {
            for (int i = 0; i < filelist.length; i++) {
                if (filelist[i].isDirectory()) {
                    count += removeFilesInPathWithOutFolder(filelist[i].getAbsolutePath());
                } else {
                    if (filelist[i].isFile()) {
                        filelist[i].delete();
                        // The count rises whether or not delete succeeded.
                        count += 1;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Deletes everything below path depth-first, then path itself; the returned count covers files
     * and subdirectories but not path, or is -1 for a null or empty path.
     */
    public static long removeFilesAndPathAll(String path) {
        long count = 0;
        if( path == null || path.equals("")) {
            return -1;
        }
        File dir = new File(path);// ファイルオブジェクトを作成
        File filelist[] = dir.listFiles();// ディレクトリに存在するファイルオブジェクトを配列で取得
        if (filelist != null) {
            for( int i=0; i < filelist.length; i++) {
                if( filelist[i].isDirectory() ) {
                    // Children go first because a directory can only be deleted once it is empty.
                    count += removeFilesAndPathAll(filelist[i].getAbsolutePath() );
                    filelist[i].delete();
                    count += 1;
                } else {
                    if( filelist[i].isFile() ) {
                        filelist[i].delete();
                        count += 1;
                    }
                }
            }
        }
        File thisFile = new File( path );
        if( thisFile != null ) {
            thisFile.delete();
        }
        return count;
    }

    // 指定パス以下の指定拡張子のファイルを削除
    public static long removeFilesInPathWithExtension(String path, String extension) {
        // Recursively deletes files whose absolute path ends with extension, e.g. "jpg" or ".jpg"
        // both match "a.jpg"; "jpg" also matches "xjpg". Returns the number deleted, or -1 if
        // either argument is null or empty.
        long count = 0;
        if( path == null || path.equals("")) {
            return -1;
        }
        if( extension == null || extension.equals("")) {
            return -1;
        }
        File dir = new File(path);// ファイルオブジェクトを作成
        File filelist[] = dir.listFiles();// ディレクトリに存在するファイルオブジェクトを配列で取得
        if (filelist != null) {
            for( int i=0; i < filelist.length; i++) {
                if( filelist[i].isDirectory() ) {
                    count += removeFilesInPathWithExtension(filelist[i].getAbsolutePath(), extension );
                } else {
                    if( filelist[i].isFile() ) {
                        if( filelist[i].getAbsolutePath().endsWith(extension) ) {
                            filelist[i].delete();
                            count += 1;
                        }
                    }
                }
            }
        }
        return count;
    }

    // 指定パス以下のディレクトリを取得（ファイルは排除）
    public static List<String> directoryOfDirectoryAtPath(String path) {
        // Returns the names, not full paths, of the direct subdirectories of path; not recursive,
        // null for a null or empty path, and an empty list when path is missing or not a
        // directory.
        if( path == null || path.equals("")) {
            return null;
        }
        File dir = new File(path);// ファイルオブジェクトを作成
        File filelist[] = dir.listFiles();// ディレクトリに存在するファイルオブジェクトを配列で取得
        List<String> retlist = new ArrayList<>();
        if( filelist != null ) {
            for (int i = 0; i < filelist.length; i++) {
                if (filelist[i].isDirectory()) {
                    retlist.add( filelist[i].getName() );
                }
            }
        }
        return retlist;
    }

    /**
     * Formats a byte count with 1024-based units, truncating by integer division: 1536 gives
     * "1KB", 1048575 gives "1023KB" and 3221225472 gives "3GB".
     */
    public static String convFilesizeString( long size ) {
        String ret;
        if( size < 1024 ) {
            ret = String.format("%dB", size );
        } else if( size < 1048576 ) {
            size /= 1024;
            ret = String.format("%dKB", size );
        } else if( size < 1073741824 ){
            size /= 1048576;
            ret = String.format("%dMB", size );
        } else {
            size /= 1073741824;
            ret = String.format("%dGB", size );
        }
        return ret;
    }

    /**
     * Sums the lengths of all files below path recursively; returns 0 for a missing path and -1
     * for a null or empty one.
     */
    public static long getFileSizeInPath(String path) {
        long count = 0;
        if( path == null || path.equals("")) {
            return -1;
        }
        File dir = new File(path);// ファイルオブジェクトを作成
        File filelist[] = dir.listFiles();// ディレクトリに存在するファイルオブジェクトを配列で取得
        if (filelist != null) {
            for( int i=0; i < filelist.length; i++) {
                if( filelist[i].isDirectory() ) {
                    count += getFileSizeInPath( filelist[i].getAbsolutePath() );
                } else {
                    if( filelist[i].isFile() ) {
                        count += filelist[i].length();
                    }
                }
            }
        }
        return count;
    }

    /**
     * First deletes files modified at or before date and collects the rest, then, if sizelimit is
     * positive and the total exceeds it, keeps the newest files until their running size passes
     * sizelimit and deletes the older ones. Returns the resulting size.
     */
    public static long removeFilesInPathWithDateAndSize( String path, long date, long sizelimit ) {
        List<File> filelist = new ArrayList<File>();
        long total_filesize = 10;
        long return_filesize = 0;
        // Files removed by date stay in filelist but add 0 to the total, since their length is
        // read after deletion.
        total_filesize = getFileListAndRemoveByDate( path, date, filelist, 0 );
        if( sizelimit > 0 && total_filesize > sizelimit ) {

            try{
                // ファイルをソートする
                Collections.sort( filelist, new Comparator<File>()
                {
                    // 降順(DESC)
                    final static int DESC = -1;
                    // 昇順(ASC)
                    final static int ASC = 1;
                    /**
                     * ファイルのソート処理
                     * @param object1 ソート対象のオブジェクト1
                     * @param object2 ソート対象のオブジェクト2
                     * @return ソート順番号
                     */
                    @Override
                    public int compare(File object1, File object2)
                    {
                        // ソート順番号
                        int ret = 0;
                        // Nulls and later timestamps sort first, so the list runs from newest to
                        // oldest modification time.
                        if((object1==null) && (object2==null))
                        {
                            // 両方null
                            ret = 0;
                        }
                        else if(object1==null)
                        {
                            // object1のみnull
                            ret = DESC;
                        }
                        else if(object2==null)
                        {
                            // object2のみnull
                            ret = ASC;
                        }
                        else if( object1.lastModified() == object2.lastModified() )
                        {
                            // 同時刻の場合
                            ret = 0;
                        }
                        else if( (object1.lastModified() > object2.lastModified()) )
                        {
                            // 更新時刻順 object1の時刻が未来の場合
                            ret = DESC;
                        }
                        else if( (object1.lastModified() < object2.lastModified()) )
                        {
                            // object2の時刻が未来の場合
                            ret = ASC;
                        }
                        return ret;
                    }
                } );
            } catch( IllegalArgumentException e ) {
                // Collections.sort can throw IllegalArgumentException when comparisons are
                // inconsistent, as when a file's timestamp changes mid-sort; then 0 is returned
                // and no size trimming happens, though the date-based deletion has already run.
                return 0;
            }
            return_filesize = 0;
            Log.d("Geographica", "removeFilesInPath:" + String.valueOf(total_filesize / 1048576) +"MB");
            if( sizelimit > 0 ) {
                for (File fileobject : filelist) {
                    // The limit is checked before a file is added, so the kept total can pass
                    // sizelimit by one file: with limit 100 and newest-first sizes 60, 50, 30, the
                    // 60 and 50 are kept (110) and the 30 is deleted.
                    if( return_filesize > sizelimit ) {
                        // sizelimitを超えたら削除する
                        fileobject.delete();
                    } else {
                        return_filesize +=fileobject.length();
                    }
                }
                Log.d("Geographica", "removeFilesInPath:" + String.valueOf(return_filesize / 1048576) + "MB");
                // Deleted files are not counted, so the return value is the kept size, 110 in the
                // example above.
                total_filesize = return_filesize;
            }
        }
        filelist.clear();// clear
        return total_filesize;
    }

    // Filelistを取得しuntil_dateよりも古いファイルを削除する・同時にサイズを出す
    public static long getFileListAndRemoveByDate( String path, long until_date, List<File> filelist, int hierarchy ) {

        // Walks path recursively, deleting files last modified at or before until_date (both in
        // epoch milliseconds), and appends every file seen to filelist; returns their summed
        // length. Callers start with hierarchy 0.
        long count = 0;
        // 階層が50を超える場合はリターンする
        if( hierarchy > 50 ) {
            // Anything deeper than 50 levels below the start is skipped and adds nothing.
            return 0;
        }
        File dir = new File(path);// ファイルオブジェクトを作成
        File fileobjects[] = dir.listFiles();// ディレクトリに存在するファイルオブジェクトを配列で取得
        if (fileobjects != null) {
            for( int i=0; i < fileobjects.length; i++ ) {
                if (fileobjects[i].isDirectory()) {
                    count += getFileListAndRemoveByDate(fileobjects[i].getAbsolutePath(), until_date, filelist, hierarchy + 1 );
                } else {
                    if( fileobjects[i].isFile() ) {
                        if( until_date >= fileobjects[i].lastModified() ){
                            // 削除
                            fileobjects[i].delete();
                        }
                        // Read after the possible delete, and File.length gives 0 for a missing
                        // file, so deleted files add no size yet still join filelist.
                        count += fileobjects[i].length();
                        filelist.add( fileobjects[i] );
                    }
                }
            }
        }
        return count;
    }

    /**
     * Finds a mounted SD path by reading mount points from /system/etc/vold.fstab; returns the
     * first candidate still mounted, or null when the file is absent or nothing qualifies.
     */
    public static String getMount_sd() {
        String mount_sd = null;
        Scanner scanner = null;
        List<String> list = new ArrayList<String>();
        try {
            File vold = new File("/system/etc/vold.fstab");
            scanner = new Scanner(new FileInputStream(vold));
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                if (line.startsWith("dev_mount")
                        || line.startsWith("fuse_mount")) {
                    // Tabs are turned into spaces first so the split works on either; the third
                    // token is taken as the mount point, and duplicates are skipped.
                    String[] tokens = line.replaceAll("\t", " ").split(" ");
                    String mount = tokens[2];
                    if (!list.contains(mount)) {
                        list.add(mount);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            return null;
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }
        // A non-removable primary external storage is dropped so it is not returned as the SD
        // card.
        if( Build.VERSION.SDK_INT >= 9){
            if (!Environment.isExternalStorageRemovable()) {
                list.remove(Environment.getExternalStorageDirectory().getPath());
            }
        }
        // Removing at i shifts the rest down, so i is stepped back to re-examine the element now
        // at i. isMounted throws if /proc/mounts cannot be read.
        for (int i = 0; i < list.size(); i++) {
            if( isMounted(list.get(i)) == false) {
                list.remove(i);
                i--;
            }
        }
        if( list.size() > 0 ) {
            mount_sd = list.get(0);
        }
        return mount_sd;
    }

    /**
     * Probes a fixed list of common SD mount directories in order and returns the first that
     * exists, or null; order matters, since "/mnt/sdcard" is tried last.
     */
    public static String findExSDPath() {
        // 外部SDカードのパスを取得する
        final String EXSD_PATH[] = {
                "/storage/ext_sd",
                "/storage/sdcard1",
                "/storage/external_SD",
                "/storage/extSdCard",
                "/removable/MicroSD",
                "/storage/removable/sdcard1",
                "/storage/sdcard0/external_sd",
                "/mnt/external_sd",
                "/mnt/ext_card",
                "/mnt/sdcard/external_sd",
                "/mnt/extSdCard",
                "/mnt/sdcard/ext_sd",
                "/mnt/sdcard-ext",
                "/mnt/ext_sdcard",
                "/mnt/sdcard_ext",
                "/mnt/sdcard2",
                "/mnt/extsd",
                "/Removable/MicroSD",
                "/mnt/sdcard"};

        for( String path :  EXSD_PATH) {
            if( existsFile(path)) {
                return path;
            }
        }
        return null;
    }

    /**
     *　strpathが使用可能かどうかを判定する
     */
    public static boolean isMounted(String strpath) {
        // Returns true when any line of /proc/mounts contains strpath; a missing /proc/mounts is
        // rethrown as a RuntimeException.
        Scanner scanner = null;
        try {
            File file = new File("/proc/mounts");
            scanner = new Scanner(new FileInputStream(file));
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                // A plain substring test: strpath "/mnt/sd" also matches a line for "/mnt/sdcard",
                // and a match may come from any field of the line.
                if (line.contains(strpath))
                    return true;
            }
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } finally {
            if (scanner != null)
                scanner.close();
        }
        return false;
    }

    /**
     * 拡張子を取り出す
     *
     * @param filename
     * @return
     */
    public static String getSuffix(String filename) {
        // Returns the text after the last dot with its case kept, e.g. "a.b.JPG" gives "JPG";
        // without a dot the whole name comes back lower-cased, e.g. "README" gives "readme". Null
        // gives null.
        if (filename == null) {
            return null;
        }
        int point = filename.lastIndexOf(".");
        if (point != -1) {
            return filename.substring(point + 1);
        }
        return filename.toLowerCase();
    }


    /**
     * Returns the bytes available to the app on the file system holding path, or -1 when StatFs
     * rejects the path with IllegalArgumentException.
     */
    public static long getFreeSize( String path ) {

        long freeSize = -1;

        try {
            StatFs statFs = new StatFs( path );
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ) {
                // API レベル 18 以上
                freeSize = statFs.getAvailableBytes();
            } else {
                // The cast comes before the multiply so the product is computed in long: 2,000,000
                // blocks of 4096 bytes is 8,192,000,000, beyond the int range.
                freeSize = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
            }
        } catch (IllegalArgumentException e) {
            // 対象が SD カードで SD カードがセットされていない場合はここにくる。
        }
        return freeSize;
    }


}
