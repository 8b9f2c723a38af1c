/*
 * Moves the app's bundled resource archive between the APK assets and a private directory under
 * /data/data/<package>/file/res/. It can pack a file or folder from that directory into a deflate
 * zip, password-protected when a key is set, and unpack the archive with the same key. It also
 * deletes resource trees and copies asset trees. initZipUtils fills the shared static path and key
 * that compressionZIP and upZip read, so it must run first. copyFile places the asset archive at
 * that same path, and upZip then extracts it.
 */
package org.apache.weex.commons.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class ZipFileUtils {
    /**
     * Password for zip4j encryption and decryption, set by initZipUtils and shared by every caller
     * of this class.
     */
    public static String key = "";
    /**
     * Working directory, ending in a separator; compressionZIP resolves its argument against it
     * and decompressionZip reads zipName from it.
     */
    public static String zipPATH = "";
    /**
     * Read buffer size for copy; unAssetsZip uses its own local 1024 * 1024 byte buffer instead.
     */
    public static int BUFFER_SIZE = 1024;
    /**
     * Name of the archive both in the APK assets and in zipPATH; copyAssets skips any asset path
     * that contains it.
     */
    public static String zipName = "assets.zip";



    /**
     * Builds the same path string as copyFile, so the archive copyFile writes is the one
     * decompressionZip opens.
     */
    public static void initZipUtils(String encodeKey, Context context){
        zipPATH = "/data/data/"+context.getPackageName()+"/file/res/";
        key = encodeKey;
    }

    /**
     * 开始以加密的方式压缩文件
     *
     * @param file 要压缩的文件或文件夹
     * @throws net.lingala.zip4j.exception.ZipException
     */
    public static void compressionZIP(String file)
            throws ZipException {

        // The argument is relative to zipPATH: compressionZIP("www") packs zipPATH + "www".
        File f = new File(zipPATH + file);
        String desdir = buildDestFileName(f, zipPATH);

        ZipParameters parameters = new ZipParameters();
        parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE); // 设置压缩方法
        parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL); // 设置压缩级别

        // Encryption is switched on only when a password was given.
        if (!TextUtils.isEmpty(key)) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD); // 设置加密方法
            parameters.setPassword(key.toCharArray());

        }

        ZipFile zipFile = new ZipFile(desdir);

        // zip4j creates the archive on the first add; a directory is added with its contents, and
        // a single file becomes one entry.
        if (f.isDirectory()) {
            zipFile.addFolder(f, parameters);
        } else {
            zipFile.addFile(f, parameters);
        }
    }

    /**
     * Extracts zipPATH + zipName into destPath and returns false on an invalid archive or any
     * failure, so copyFile must have placed the archive there first.
     */
    public static boolean upZip(Context context, String destPath){
        return decompressionZip(context,destPath);
    }

    /**
     * With a null destPath the zip sits next to the source. Otherwise the destination folder is
     * created, and a destPath ending in a separator is treated as a folder to which the source's
     * base name plus .zip is appended; in that branch a name without a dot keeps its whole name.
     */
    private static String buildDestFileName(File source, String destPath) {
        String des = destPath;
        if (des == null) {
            if (source.isDirectory()) {
                des = source.getParent() + File.separator + source.getName() + ".zip";
            } else {
                String filename = source.getName().substring(0, source.getName().lastIndexOf("."));
                des = source.getParent() + File.separator + filename + ".zip";
            }
        } else {
            createPath(des);
            // 如果是文件夹的话 需要单独给文件夹命名
            if (des.endsWith(File.separator)) {
                String filename = "";
                if (source.isDirectory()) {
                    filename = source.getName();
                } else {
                    int dot = source.getName().lastIndexOf(".");
                    filename = dot < 0 ? source.getName() : source.getName().substring(0, dot);
                }
                des = des + filename + ".zip";
            }
        }
        return des;
    }


    /**
     * Removes one file if it exists; a directory is removed only when it is empty, as File.delete
     * requires.
     */
    public static void deleteBundleFile(File file) {

        if (file.exists() == true) {
            file.delete();
        }
    }

    /**
     * Deletes depth first: children go before their directory because File.delete removes only
     * empty directories.
     */
    public static void deleteBundleRes(File file) {
        if (file.isDirectory())
        {
            String[] children = file.list();

            for (int i = 0; i < children.length; i++)
                deleteBundleRes(new File(file, children[i]));

            file.delete();
        }else
            if (file.exists() == true) {
                file.delete();
            }
    }

    /**
     * 创建文件路径
     */
    private static void createPath(String destPath) {
        File dir = null;
        // A path ending in a separator is itself the folder; otherwise everything up to the last
        // separator is, so /x/y/out.zip creates /x/y.
        if (destPath.endsWith(File.separator)) {
            dir = new File(destPath);
        } else {
            dir = new File(destPath.substring(0, destPath.lastIndexOf(File.separator)));
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * 功能:解压缩
     *
     * @param dstDir 解压成文件的地址
     */
    private static boolean decompressionZip(Context context, String dstDir ) {

        try {
            ZipFile zipFile = new ZipFile(zipPATH+zipName);
            // Entry names in the archive are decoded as UTF-8.
            zipFile.setFileNameCharset("UTF-8");
            if (!zipFile.isValidZipFile())

            {
                return false;
            }
            File desc = new File(dstDir);
            if (desc.isDirectory() && !desc.exists()) {
                desc.mkdirs();
            }
            // The password is applied only when the archive reports encryption, so a plain archive
            // extracts without a key.
            if (zipFile.isEncrypted()) {
                zipFile.setPassword(key.toCharArray());
            }
            zipFile.extractAll(dstDir);
        } catch (Exception ex) {
            Log.e("Fantasy", "ZipUtils decompressionZip Error"+ex.getMessage());
            return false;
        }


        return true;

    }


    /**
     * Streams the asset archive entry by entry into zipPATH + desDir using java.util.zip rather
     * than zip4j; errors are only logged.
     */
    private static void unAssetsZip(Context context, String desDir ) {

        try {
            File dstFile = new File(zipPATH+desDir);
            if (!dstFile.exists())

            {
                dstFile.mkdirs();
            }

            InputStream inputStream = context.getAssets().open(zipName);
            ZipInputStream zipInputStream = new ZipInputStream(inputStream);
            ZipEntry zipEntry = zipInputStream.getNextEntry();

            final int BUFFER_SIZE = 1024 * 1024;
            final byte[] buffer = new byte[BUFFER_SIZE];

            while (zipEntry != null) {

                if (zipEntry.isDirectory())

                {
                    File file = new File(zipPATH+desDir + File.separator + zipEntry.getName());
                    if (!file.exists())
                    {
                        file.mkdir();
                    }

                }
                else
                {
                    String outPath = zipPATH+desDir + File.separator + zipEntry.getName();
                    File file = new File(outPath);
                    // An existing file is left untouched, and its entry data is skipped when
                    // getNextEntry moves on.
                    if (!file.exists())

                    {
                        file.createNewFile();


                        FileOutputStream out = new FileOutputStream(file);

                        int pos;
                        // On a ZipInputStream, read returns -1 at the end of the current entry,
                        // not of the whole archive, so each file gets only its own bytes.
                        while ((pos = zipInputStream.read(buffer)) != -1)
                        {
                            out.write(buffer, 0, pos);
                        }

                        out.close();

                    }

                }

                zipEntry = zipInputStream.getNextEntry();

            }
            zipInputStream.close();

        } catch (Exception ex) {

            Log.e("Fantasy", "ZipUtils unAssetsZip Error"+ ex.getMessage());

        }

    }

    /**
     * Copies the asset archive to the working directory once; when the file is already there
     * nothing is copied, even if the asset has changed.
     */
    public static void copyFile(Context context)
    {
        String desDir = "/data/data/" + context.getPackageName() + "/file/res/";

        File dir = new File(desDir+zipName);
        File dirR = new File(desDir);
        if (!dirR.exists())
        {

            dirR.mkdirs();
        }

        if (!dir.exists())
        {
            InputStream inputStream = null;

            FileOutputStream fileOutputStream = null;

            try
            {
                inputStream = context.getAssets().open(zipName);

                fileOutputStream = new FileOutputStream(dir);

                int byteCount = 0;

                byte[] buffer = new byte[1024];

                while ((byteCount = inputStream.read(buffer)) != -1)
                {
                    fileOutputStream.write(buffer, 0, byteCount);
                }

                fileOutputStream.flush();

            }
            catch (Exception ex)
            {
                // A partial copy is removed, so a later call copies again.
                ex.printStackTrace();
                dir.delete();
            }
            finally
            {
                try
                {
                    if (inputStream != null)
                    {
                        inputStream.close();
                    }
                    if (fileOutputStream != null)
                    {
                        fileOutputStream.close();
                    }
                }
                catch (IOException closeEx)
                {
                    closeEx.printStackTrace();
                }
            }

        }

    }
    /**
     * Copies one asset to toPath, creating parent folders, and does nothing if either path is
     * empty. A read or write error is held and rethrown, wrapped in Exception, after both streams
     * are closed; an error while closing replaces an earlier one.
     */
    public static void copy(Context context, String fromAssetPath, String toPath) throws Exception {
        if (!TextUtils.isEmpty(fromAssetPath) && !TextUtils.isEmpty(toPath)) {
            Exception exception = null;
            File dir = new File(toPath);
            dir.getParentFile().mkdirs();
            InputStream inputStream = null;
            BufferedOutputStream outputStream = null;

            try {
                inputStream = new BufferedInputStream(context.getAssets().open(fromAssetPath));
                outputStream = new BufferedOutputStream(new FileOutputStream(dir));

                byte[] buffer = new byte[BUFFER_SIZE];
                int readLen = 0;
                while ((readLen = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, readLen);
                }
            } catch (FileNotFoundException e) {
                exception = new Exception(e);
            } catch (IOException e) {
                exception = new Exception(e);
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    exception = new Exception(e);
                }
            }
            if (null != exception) {
                throw exception;
            }
        }

    }
    /**
     * Copies an asset tree: a path that lists children is treated as a folder and recursed into,
     * and one that lists none is copied as a file, so assetsPath "www" holding index.js writes
     * desPath + "/index.js".
     */
    public static void copyAssets(Context context, String assetsPath, String desPath) throws Exception {
        if (!TextUtils.isEmpty(assetsPath) && !TextUtils.isEmpty(desPath)) {
            String separator = File.separator;

            String[] filenames = context.getResources().getAssets().list(assetsPath);
            if (filenames.length > 0) {
                File file = new File(desPath);
                // Children are copied only when the target folder exists or could be made.
                if (file.exists() || file.mkdirs()) {
                    for (String filename : filenames) {
                        copyAssets(context, assetsPath + separator + filename, desPath + separator + filename);
                    }
                }
            } else {
                // The archive is left to copyFile, so any path containing zipName, even as part of
                // a longer name, is skipped.
                if (assetsPath.contains(zipName)) {
                    return;
                }
                copy(context, assetsPath, desPath);
            }

        }
    }
}
