/*
 * Unpacks and verifies the bundled web resources in the app's private "webHtml" directory. It
 * copies the asset "default_res.zip" to web.zip, extracts it into web/ and checks each listed file
 * against web/verification.txt by size and MD5. If that passes, it keeps a copy as webcache.zip
 * and records the version. The work runs on a background thread started by copyAssetToData.
 * Progress and errors go to a WebUtilCallBack through a Handler, so the callback runs on the
 * thread that built the instance. The path fields are static and set by the first singleton call,
 * and every other method relies on them.
 */
package com.misavan.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.misavan.tools.R;
import com.misavan.tools.WorkApp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class WebUtil {

    public static String defaultVersionCode = "1.0.3";
    /**
     * Single shared instance; the static paths below are only assigned when it is first created.
     */
    private static WebUtil util;
    private static String path;
    /**
     * Copy of the extracted archive, kept after a successful unpack and handed out by getZipPath.
     */
    private static String cacheZipPath;
    /**
     * Working archive that copyIng writes and upZipFile reads; handletoUnzip removes it at the
     * end.
     */
    private static String zipPath;
    private static String patchPath;
    private Context context;
    /**
     * When true, web/ is wiped before each unzip, and entries whose target already exists are
     * skipped instead of overwritten.
     */
    private Boolean isFullDownload;
    /**
     * Set to webPath only while the web directory exists, otherwise null; getUrl and checkAllFile
     * build paths from it.
     */
    private String unZipRootPath;
    private WebUtilCallBack webUtilCallBack;
    private String verificationPath;
    /**
     * Created in the constructor, so status updates run on the Looper of the thread that first
     * called singleton.
     */
    private Handler handler;
    /**
     * Unzip attempts within one unzipAndCheckFlow call, capped at 3.
     */
    private int retryCount;
    /**
     * Verification failures in one handletoUnzip run; reset there and capped at 3 by
     * unzipAndCheckFlow.
     */
    private int checkCount;
    private static String webPath;

    public String version = "";
    /**
     * Filled from the header line of verification.txt by checkAllFile, and cleared by
     * deleteAllFile.
     */
    public String versioncode = "";
    /**
     * Number of listed files declared in the header; used as the divisor for the verification
     * percentage.
     */
    public int files = 0;
    public String partMd5 = "";
    public String fullMd5 = "";

    /**
     * Reads the header of any existing verification.txt so the version fields are filled at once;
     * no callback is set yet, so nothing is reported.
     */
    private WebUtil(Context mContext) {
        this.handler = new Handler();
        this.retryCount = 0;
        this.checkCount = 0;
        this.context = mContext;
        checkRootPath(webPath);
        checkAllFile(true);
    }

    private WebUtil() {
    }

    /**
     * Resolves the paths from the context's private "webHtml" directory on the first call only;
     * later calls ignore their argument and return the same instance.
     */
    public static WebUtil singleton(Context mContext) {
        if (util == null) {
            File dir = mContext.getDir("webHtml", Context.MODE_PRIVATE);
            path = dir.getAbsolutePath();
            zipPath = path + "/web.zip";
            cacheZipPath = path + "/webcache.zip";
            webPath = path + "/web/";
            patchPath = path + "/patch.patch";
            util = new WebUtil(mContext);
        }
        return util;
    }

    public String getZipPath() {
        return cacheZipPath;
    }

    private void checkRootPath(String path) {
        File file = new File(path);
        this.unZipRootPath = null;
        this.verificationPath = null;
        if (file.exists() && file.isDirectory()) {
            this.verificationPath = this.unZipRootPath = webPath;
        }
    }

    public String getUrl(String url) {
        if (!url.startsWith("http") && !url.startsWith("www.")) {
            if (url.startsWith("file://")) {
                return url;
            }
            url = "file://" + this.unZipRootPath + "/" + url;
        }
        return url;
    }

    /**
     * Removes both archives, the patch file and the extracted tree, and clears the recorded
     * version, so the next checkAllFile finds no verification file.
     */
    public void deleteAllFile() {
        deleteFile(zipPath);
        deleteFile(patchPath);
        deleteDirectory(webPath);
        deleteFile(cacheZipPath);
        this.version = "";
        this.versioncode = "";
        WorkApp.setCacheSourceVersion("");
    }

    /**
     * Returns false without writing when the source is missing, not a regular file or unreadable;
     * any I/O exception also yields false.
     */
    public boolean copyFile(String oldPath, String newPath) {
        try {
            File oldfile = new File(oldPath);
            if (!oldfile.exists()) {
                Log.e("--Method--", "copyFile:  oldFile not exist.");
                return false;
            } else if (!oldfile.isFile()) {
                Log.e("--Method--", "copyFile:  oldFile not file.");
                return false;
            } else if (!oldfile.canRead()) {
                Log.e("--Method--", "copyFile:  oldFile cannot read.");
                return false;
            }

            FileInputStream fileInputStream = new FileInputStream(oldPath);    //读入原文件
            FileOutputStream fileOutputStream = new FileOutputStream(newPath);
            byte[] buffer = new byte[1024];
            int byteRead;
            while ((byteRead = fileInputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, byteRead);
            }
            fileInputStream.close();
            fileOutputStream.flush();
            fileOutputStream.close();
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Runs after the asset copy: unzip and verify, record the version, then keep the archive as
     * webcache.zip before deleting the working web.zip, which must still exist when it is copied.
     */
    private void handletoUnzip() {
        this.checkCount = 0;
        unzipAndCheckFlow();
        WorkApp.setCacheSourceVersion(version);
        copyFile(zipPath, cacheZipPath);
        deleteDir(new File(zipPath));
    }

    /**
     * Retries extraction up to three times, then verifies; a failed verification re-enters this
     * method, so the first check plus two re-runs gives three checks before VERIFIERROR is
     * reported and everything is deleted.
     */
    private void unzipAndCheckFlow() {
        boolean unzipResult = false;
        this.retryCount = 0;
        while (!unzipResult && this.retryCount < 3) {
            unzipResult = deleteOldDataAndUnzip();
            if (!unzipResult) {
                this.retryCount++;
            }
        }
        if (!unzipResult) {
            deleteAllFile();
            showToView(WebStepEnum.WEBSTEP_UNZIPINGERROR, "", "", "", 0);
        }
        if (unzipResult) {
            // The web directory exists only after extraction, so the root and verification paths
            // must be refreshed before checking.
            checkRootPath(webPath);
            if (!checkAllFile(false)) {
                this.checkCount++;
                if (this.checkCount < 3) {
                    unzipAndCheckFlow();
                } else {
                    showToView(WebStepEnum.WEBSTEP_VERIFIERROR, "", this.files + "", "0", 0);
                    deleteAllFile();
                    return;
                }
            }
        }
    }

    /**
     * Marks the run as a full install and does the copy, unzip and verification on a new thread;
     * results arrive only through the given callback.
     */
    public void copyAssetToData(WebUtilCallBack callBack) {
        this.webUtilCallBack = callBack;
        this.isFullDownload = true;
        new Thread(new Runnable() {
            public void run() {
                copyIng();
            }
        }).start();
    }

    /**
     * Clears the old tree, streams the asset archive to web.zip in 1 KB chunks, and unzips only if
     * the copy finished; a copy failure deletes all data and reports COPYERROR.
     */
    private void copyIng() {
        deleteDirectory(webPath);
        Boolean isCopySuccess = false;
        try {
            FileOutputStream fos = new FileOutputStream(zipPath);
            InputStream is = context.getAssets().open("default_res.zip");
            CMFileUtils.formatFileSize(is.available());
            int len = 0;
            int size = 0;
            byte[] buffer = new byte[1024];
            while (true) {
                len = is.read(buffer);
                if (len <= 0) {
                    break;
                }
                fos.write(buffer, 0, len);
                size += len;
                CMFileUtils.formatFileSize(size);
            }
            fos.flush();
            is.close();
            fos.close();
            isCopySuccess = true;
        } catch (Exception e) {
            deleteAllFile();
            showToView(WebStepEnum.WEBSTEP_COPYERROR, "", "", "", 0);
        }
        if (isCopySuccess) {
            handletoUnzip();
        }
    }

    /**
     * In full mode the old tree is deleted before each attempt, so a retry starts from an empty
     * directory.
     */
    private boolean deleteOldDataAndUnzip() {
         if (this.isFullDownload) {
            deleteDirectory(webPath);
        }
        return upZipFile(new File(zipPath), webPath);
    }

    /**
     * Sums the uncompressed sizes of all entries to use as the progress total; returns 0 if the
     * archive cannot be opened.
     */
    private static long getZipSize(String zipFilePath) {
        try {
            long size = 0;
            ZipFile f = new ZipFile(zipFilePath);
            for (Enumeration<? extends ZipEntry> entries = f.entries();
                 entries.hasMoreElements();) {
                size += entries.nextElement().getSize();
            }
            f.close();
            return size;
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Extracts every entry under folderPath and returns false on any exception. Progress is
     * measured against getZipSize(zipPath), which is the same archive that deleteOldDataAndUnzip
     * passes in.
     */
    private boolean upZipFile(File zipFile, String folderPath) {
        File desDir = new File(folderPath);
        if (!desDir.exists()) {
            desDir.mkdir();
        }
        try {
            ZipFile zf = new ZipFile(zipFile);
            Enumeration<?> entries = zf.entries();
            long total = getZipSize(zipPath);
            String totalSize = CMFileUtils.formatFileSize(total);
            long cur = 0;
            byte[] buffer = new byte[1024];
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                if (!entry.isDirectory()) {
                    File ret = getRealFileName(folderPath, entry.getName());
                    // In full mode web/ was just wiped, so an existing target can only come from
                    // an earlier entry with the same name, and that first copy is kept.
                    if (ret.exists()) {
                        if (this.isFullDownload) {
                            continue;
                        } else {
                            ret.delete();
                        }
                    }
                    int readLen;
                    OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(ret));
                    InputStream in = new BufferedInputStream(zf.getInputStream(entry));
                    while (true) {
                        readLen = in.read(buffer, 0, 1024);
                        if (readLen == -1) {
                            break;
                        }
                        cur += readLen;
                        // Share of uncompressed bytes written so far; for example 512 of 2048
                        // bytes gives 25.
                        int percent = (int) ((100 * cur) / total);
                        String progress = CMFileUtils.formatFileSize(cur);
                        showToView(WebStepEnum.WEBSTEP_UNZIPING, "", totalSize, progress, percent);
                        outputStream.write(buffer, 0, readLen);
                    }
                    Log.e("tag", "************* 解压中。。。。" + ret.getAbsolutePath() + "  " + ret.getName());
                    outputStream.flush();
                    in.close();
                    outputStream.close();
                } else {
                    String rootPath = folderPath;
                    rootPath = rootPath + entry.getName();
                    // Directory entry names are turned back into Latin-1 bytes and decoded as
                    // GB2312 before the directories are created.
                    File temp = new File(new String(rootPath.getBytes("8859_1"), "GB2312"));
                    temp.mkdirs();
                }
            }
            zf.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Recursively deletes a file or directory tree, children before parent, so the parent is empty
     * when it is deleted.
     */
    private void  deleteDir(File file) {
        if (!file.exists()) {
            return ;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                file.delete();

            }
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                 deleteDir(f);
            }
        }
        file.delete();

    }

    /**
     * Creates every parent directory named in the entry path and returns the target file; for
     * example "css/app/main.css" under web/ creates web/css/ and web/css/app/ and returns main.css
     * inside the latter.
     */
    private File getRealFileName(String baseDir, String absFileName) {
        File ret = null;
        String[] dirs = absFileName.split("/");
        if (dirs.length > 1) {
            for (int i = 0; i < dirs.length - 1; i++) {
                baseDir = baseDir + dirs[i] + "/";
                File file = new File(baseDir);
                if (!file.exists()) {
                    file.mkdirs();
                    Log.d("getRealFileName", "create dir = " + baseDir + "/" + dirs[i]);
                }
            }
            ret = new File(baseDir, dirs[dirs.length - 1]);
            Log.d("upZipFile", "2ret = " + ret);
            return ret;
        }
        ret = new File(baseDir, absFileName);
        return ret;
    }

    /**
     * Deletes a directory tree and returns true only if the directory itself was removed. A
     * failing subdirectory stops the loop, while a file that fails to delete only shows up when
     * the final delete fails.
     */
    private boolean deleteDirectory(String sPath) {
        if (!sPath.endsWith(File.separator)) {
            sPath = sPath + File.separator;
        }
        File dirFile = new File(sPath);

        if (!dirFile.exists() || !dirFile.isDirectory()) {
            System.out.println("删除目录失败：" + sPath + "不存在！");
            return false;
        }
        boolean flag = true;

        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                deleteFile(files[i].getAbsolutePath());
            } else if (files[i].isDirectory()) {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag) {
            System.out.println("删除目录失败！");
            return false;
        }

        if (dirFile.delete()) {
            System.out.println("删除目录" + sPath + "成功！");
            return true;
        } else {
            return false;
        }
    }


    /**
     * True only when the path was an existing regular file and deleting it succeeded.
     */
    private boolean deleteFile(String sPath) {
        boolean flag = false;
        File file = new File(sPath);

        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                System.out.println("删除单个文件" + sPath + "成功！");
                flag = true;
            } else {
                System.out.println("删除单个文件" + sPath + "失败！");
            }
        } else {
            System.out.println("删除单个文件失败：" + sPath + "不存在！");
        }
        return flag;
    }


    /**
     * Verifies web/ against verification.txt. The first line is a header of three "key:value"
     * tokens, and each later line is "name size md5". With isStart, only the header is read.
     * Success stores the version and reports SUCCESS.
     */
    public Boolean checkAllFile(Boolean isStart) {
        // The shared log is cleared so it only holds diagnostics from this check.
        WorkApp.transferLog.clear();
        Boolean isSuccess = true;
        String verificationFile = this.verificationPath + "verification.txt";
        WorkApp.transferLog.add("校验文件,verificationPath="+verificationPath);
        WorkApp.transferLog.add("校验文件,unZipRootPath="+unZipRootPath);
        WorkApp.transferLog.add("校验文件,verification="+verificationFile);
        File verification = new File(verificationFile);
        if (!verification.exists() || !verification.isFile()) {
            if (!isStart) {
                WorkApp.transferLog.add("校验文件不存在,路径是="+verificationFile);
                String allPath =   getAllPath(webPath,"");
                WorkApp.transferLog.add("校验文件本地路径="+allPath);

            }
            // A missing verification file always counts as failure, even at startup.
            isSuccess = false;
         } else {
            this.version = "";
            this.versioncode = "";
            this.files = 0;
            int verifiCount = 0;
            List<String> verificationList = getVerificationFileString(verificationFile);
            for (int i = 0; i < verificationList.size(); i++) {
                String verificationString = verificationList.get(i);
                String[] contet = verificationString.split(" ");
                if (i != 0) {
                    verifiCount++;
                    if (contet.length < 3) {
                        isSuccess = false;
                        WorkApp.transferLog.add("校验文件不正确=="+verificationString);
                        break;
                    }
                    String fileName = contet[0];
                    String fileSize = contet[1];
                    String fileMd5 = contet[2].toLowerCase();
                    String fileAllPath = this.unZipRootPath + fileName;
                    if (this.files == 0) {
                        isSuccess = false;
                        WorkApp.transferLog.add("files=0");
                        break;
                    } 
                    // For example, the first listed file of 4 gives 25 and the fourth gives 100.
                    int percent = (verifiCount * 100) / this.files;
                    showToView(WebStepEnum.WEBSTEP_VERIFI, "", this.files + MethodUtils.getString(R.string.res_filecount), "" + verifiCount, percent);
                    File file = new File(this.unZipRootPath, fileName);
                    if (file.exists()) {
                        long curSize = file.length();
                        String curMd5 = getFileMD5(file).toLowerCase();
                        // A file passes only if its length equals the listed size and its
                        // lowercase MD5 matches the listed hash.
                        if (Integer.parseInt(fileSize) != curSize || !curMd5.equals(fileMd5)) {
                            isSuccess = false;
                            WorkApp.transferLog.add("校验文件文件不对"+fileName+":fileSize="+fileSize+",fileMd5="+fileMd5+",本地fileSize="+curSize+",本地md5="+curMd5);
                            Log.e("tag", "校验文件文件不对"+fileName+":fileSize="+fileSize+",fileMd5="+fileMd5+",本地fileSize="+curSize+",本地md5="+curMd5);
                            break;
                        }
                    } else {
                        isSuccess = false;
                        Log.e("tag", "校验文件不存在"+fileName);
                        WorkApp.transferLog.add("校验文件不存在"+fileName);
                        WorkApp.transferLog.add("校验文件不存在"+fileAllPath);

                        break;
                    }
                } else {
                    // A header such as "version:1.0 versioncode:3 files:2" yields version "1.0",
                    // versioncode "3" and files 2.
                    this.version = contet[0].split(":")[1];
                    this.versioncode = contet[1].split(":")[1];
                    this.files = Integer.parseInt(contet[2].split(":")[1]);
                    if (isStart) {
                        // at startup only the header line is read, the listed files are not checked
                        break;
                    }
                }
            }

            // On failure the full file listing of web/ is logged for diagnosis.
            if (!isSuccess) {
                String allPath =   getAllPath(webPath,"");
                WorkApp.transferLog.add("校验文件本地路径="+allPath);
            } else {
                WorkApp.setCacheSourceVersion(this.version);
                showToView(WebStepEnum.WEBSTEP_SUCCESS, "", "" + this.files, "" + verifiCount, 0);
            }
        }
        return isSuccess;
    }

    /**
     * Reads all lines of the file; on an I/O error it returns whatever was read so far, possibly
     * an empty list.
     */
    private List<String> getVerificationFileString(String verificationFile) {
        List<String> lineList = new ArrayList<>();

        try {
            FileInputStream fis = new FileInputStream(verificationFile);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            while (true) {
                String line = br.readLine();
                if (line != null) {
                    lineList.add(line);
                } else {
                    fis.close();
                    break;
                }
            }
        } catch (IOException e) {

            e.printStackTrace();
        } finally {
            return lineList;
        }
    }

    /**
     * Streams the file through MD5 in 1 KB chunks; returns null for a non-file or a read error.
     */
    public static String getFileMD5(File file) {
        if (!file.isFile()) {
            return null;
        }
        byte[] buffer = new byte[1024];
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(file);
            while (true) {
                int len = in.read(buffer, 0, 1024);
                if (len != -1) {
                    digest.update(buffer, 0, len);
                } else {
                    in.close();
                    return bytesToHexString(digest.digest());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String bytesToHexString(byte[] src) {
        String stmp;
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 255 treats the byte as unsigned and single digits get a leading zero,
            // so 10 becomes "0a" and -1 becomes "ff".
            stmp = Integer.toHexString(src[i] & 255);
            if (stmp.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(stmp);
        }
        return stringBuilder.toString();
    }

    /**
     * Posts the update to the handler's thread; it is dropped when no callback has been
     * registered.
     */
    private void showToView(final WebStepEnum step, final String text, final String maxTotal, final String progress, final int percent) {
        if (this.webUtilCallBack != null) {
            this.handler.post(new Runnable() {
                public void run() {
                    webUtilCallBack.updateStatus(step, text, maxTotal, progress, percent);
                }
            });
        }
    }
    /**
     * Builds a log of absolute paths, each followed by ";\n", recursing into subdirectories except
     * those whose path contains "__MACOSX"; returns "notexit" when the root is missing.
     */
    private String getAllPath(String path, String log) {
        File root = new File(path);
        if (!root.exists() || !root.isDirectory()) {
           return "notexit";
        }
        File[] files = root.listFiles();
        for (int i = 0; i < files.length; i++) {
            // MACOSX跳过
            File curFile = files[i];
            String filePath = curFile.getAbsolutePath();
            log = log +filePath+";\n";
            if (filePath.contains("__MACOSX") || curFile.isFile()) {
                continue;
            }
            if (curFile.isDirectory()) {
                log = getAllPath(curFile.getAbsolutePath(),log);
            }
        }
        return log;
    }
}
