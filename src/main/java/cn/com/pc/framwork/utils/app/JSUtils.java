/*
 * Keeps a local copy of an HTML template bundle. On first init it copies a zip from assets into a
 * files directory and unpacks it; later downLoadTemplet can replace it with a zip fetched from a
 * URL given in a JSON response. The static fields mDir, mFileName, version and PATH are set by
 * init and read by the other methods, so init must run before a download or a restore. The
 * installed version number and template path are kept in the "js" shared preferences file. A short
 * download, or a failure while writing or unpacking, is replaced by the assets copy.
 */
package cn.com.pc.framwork.utils.app;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.drabevan.android.browser.module.utils.FileUtils;
import cn.com.pc.framwork.model.JSTemplateBean;
import cn.com.pc.framwork.utils.ZipUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class JSUtils {

    //文件目录
    private static final String folder = "/html/";

    private static final String SP_NAME = "js";

    private static final String JS_VERSION_KEY = "version";

    private static final String JS_PATH_KEY = "path";

    /**
     * Template directory with a trailing slash, set by init. While it stays empty, downLoadTemplet
     * does no download.
     */
    public static String mDir = "";

    /**
     * Zip name inside assets, also used as the zip's file name inside mDir. A null or empty name
     * passed to init keeps the previous value.
     */
    private static String mFileName = "";

    /*存SharePreferences的html模板地址*/
    public static String PATH = "";

    //HTML zip的版本号
    private static int version = 0;

    /**
     * Set while downLoadTemplet runs, so a second call made meanwhile returns at once without
     * doing anything.
     */
    private static boolean isLoading = false;

    /**
     * Passing an empty save name selects the app's internal files directory.
     */
    public static void init(Context context, String assertFileName, int assetsVersion) {
        init(context, assertFileName, "", assetsVersion);
    }

    public static void init(Context context, String assertFileName, String saveFileName, int assetsVersion) {
        if (context == null) {
            return;
        }
        // A non-empty saveFileName is used as the base directory as given; for example,
        // "/data/app" becomes "/data/app/html/", so it needs no trailing slash.
        if (saveFileName != null && !saveFileName.isEmpty()) {
            mDir = saveFileName + folder;
        } else {
            mDir = context.getFilesDir().getPath().toString() + folder;
        }

        if (assertFileName != null && !assertFileName.isEmpty()) {
            mFileName = assertFileName;
        }

        PATH = getPath(context).equals("") ? "file://" + mDir : getPath(context);

        // On first run this stores the default, so later getPath calls return it.
        savePath(context, PATH);

        version = assetsVersion;

        // Unpacks only when mDir does not exist yet; an existing directory, even an older one, is
        // left as it is.
        initTemplet(context, version);

    }

    private static void initTemplet(Context context, int version) {
        // 目录不存在时从assets复制并解压模板
        File file = new File(mDir);

        if (!file.exists()) {
            InputStream is = null;
            OutputStream os = null;
            try {
                // The zip is written into mDir itself, so after unpacking it sits beside the
                // extracted files.
                file.mkdirs();
                File zipFile = new File(file, mFileName);
                zipFile.createNewFile();
                //读取Asset下的mFileName，同时放到mDir目录下
                is = context.getAssets().open(mFileName);
                os = new FileOutputStream(zipFile);
                copy(is, os);
                ZipUtils.unZipFiles(zipFile, mDir);
                //保存资源版本号
                saveVerstion(context, version);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Copies in 8 KB chunks and returns the byte count, which downLoadTemplet compares with the
     * content length. Closing the buffered wrappers in finally also closes both passed streams. On
     * an IOException the count read so far is returned, so a partial copy shows up as a short
     * total.
     */
    private static int copy(InputStream is, OutputStream os) {
        byte[] b = new byte[8 * 1024];
        int total = 0;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(is);
            bos = new BufferedOutputStream(os);
            int read = 0;
            while ((read = bis.read(b)) != -1) {
                bos.write(b, 0, read);
                total += read;
            }
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return total;
    }

    /**
     * 服务器返回版本高于保存的版本号时为true
     */
    public static boolean checkUpdate(Context context, int resVer) {

        // When no version was ever saved, getVerstion returns -1, so any positive resVer counts as
        // newer; a resVer of zero or below gives false.
        int spversion = 0;

        if (resVer > 0) {
            spversion = getVerstion(context);
            if (resVer > spversion) {
                return true;
            }
        }
        return false;
    }


    /**
     * 清空模板目录，从assets复制并解压模板，保存assets的版本号
     */
    private static void restoreTempletFromAssets(Context context, File templetDir) throws IOException {
        // The zip is written to mDir/mFileName from init rather than into templetDir, and the
        // saved version is the assets version held in the static field, not the server's. The
        // asset and output streams are closed inside copy.
        FileUtils.deleteDirectory(templetDir, false);
        File zipFileAssert = new File(mDir, mFileName);
        copy(context.getAssets().open(mFileName), new FileOutputStream(zipFileAssert));
        ZipUtils.unZipFiles(zipFileAssert, mDir);
        saveVerstion(context, version);
    }

    /**
     * Parses resJson into a template bean and, when its resVer differs from the saved version,
     * downloads the zip at its url over the current template. Network I/O blocks the calling
     * thread.
     */
    public static void downLoadTemplet(final Context context, String resJson) {
        if (isLoading) {
            return;
        }
        isLoading = true;

        try {
            JSONObject json = new JSONObject(resJson);

            JSTemplateBean templet = JSTemplateBean.parse(json);

            int resVer = Integer.valueOf(templet.getResVer());

            int spversion = getVerstion(context);

            // Only equality is tested, so a server version lower than the saved one also starts a
            // download, unlike checkUpdate.
            if (spversion == resVer) {
                isLoading = false;
                return;
            }

            URLConnection urlConnection = new URL(templet.getUrl()).openConnection();

            // Taken from the response headers; it is -1 when the server sends no length, which is
            // later treated as an incomplete download.
            int lenght = urlConnection.getContentLength();

            if (mDir != null && !mDir.isEmpty()) {
                File downloadFile = new File(mDir);
                FileOutputStream fos = null;
                InputStream ins = null;
                // Nothing is downloaded unless the template directory already exists, that is,
                // after init has unpacked it.
                if (downloadFile != null && downloadFile.exists()) {
                    try {

                        // The old template is deleted before the download starts, so if the
                        // download goes wrong the directory stays empty until the assets copy is
                        // restored below.
                        FileUtils.deleteDirectory(downloadFile, false);

                        File zipFile = new File(mDir, mFileName);

                        fos = new FileOutputStream(zipFile);
                        ins = urlConnection.getInputStream();
                        int length = copy(ins, fos);

                        // Example: the header says 500000 bytes but copy returned 480000, so the
                        // template is rebuilt from assets and the server version is not saved.
                        if (lenght == -1 || length != lenght) {
                            /*说明下载zip文件不完整*/
                            restoreTempletFromAssets(context, downloadFile);
                        } else {
                            /*将下载的文件解压出来，并保存版本号*/
                            ZipUtils.unZipFiles(zipFile, mDir);
                            saveVerstion(context, Integer.parseInt(templet.getResVer()));
                            // PATH is set to the first subfolder returned by listFiles that is not
                            // named "_MACOSX", so pages load from inside the unpacked folder. The
                            // zip file itself is skipped because it is not a directory. If there
                            // is no such folder, PATH keeps its old value.
                            File[] files = downloadFile.listFiles();
                            for (int i = 0; i < files.length; i++) {
                                if (files[i].isDirectory()) {
                                    if (!files[i].getName().equals("_MACOSX")) {
                                        PATH = "file://" + mDir + files[i].getName() + File.separator;
                                        savePath(context, PATH);
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A failure while deleting, downloading or unpacking falls back to the
                        // assets copy; if that also fails, the error is only printed.
                        e.printStackTrace();
                        /*更新失败时从assets恢复模板*/
                        try {
                            restoreTempletFromAssets(context, downloadFile);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } finally {
                        try {
                            if (fos != null) {
                                fos.close();
                            }
                            if (ins != null) {
                                ins.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached after the download attempt and after a caught IOException or JSONException.
        isLoading = false;
    }

    /**
     * 获取保存的版本号
     */
    public static int getVerstion(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // -1 means no version has been saved yet.
        int version = sharedPreferences.getInt(JS_VERSION_KEY, -1);
        return version;
    }

    /**
     * 保存版本号
     */
    private static void saveVerstion(Context context, int version) {
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(JS_VERSION_KEY, version);
        // commit writes synchronously, so the version is on disk before this returns.
        editor.commit();
    }


    /**
     * 获取保存的html模板地址
     */
    public static String getPath(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String template = sharedPreferences.getString(JS_PATH_KEY, "");
        return template;
    }


    /**
     * 保存html模板地址
     */
    private static void savePath(Context context, String Path) {
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(JS_PATH_KEY, Path);
        editor.commit();
    }
}
