package com.telriren.liveness.cw.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    /**
     * Writes binary data to the file at the given path.
     *
     * @param dst  binary data
     * @param path target file path
     */
    public static void writeByteArrayToFile(byte[] dst, String path) {
        // Replaces any existing content. All errors, including a null dst or an unwritable path,
        // are swallowed, so callers cannot detect failure.
        FileOutputStream fos = null;
        try {
            File file = new File(path);
            fos = new FileOutputStream(file.getCanonicalPath());
            fos.write(dst);
            fos.flush();
        } catch (Exception e) {

        } finally {
            if (null != fos)
                try {
                    fos.close();
                } catch (IOException e) {
                }
        }
    }


    /**
     * Reads the whole file into a byte array.
     *
     * @param filePath path of the file to read
     * @return the bytes read so far, empty if the file could not be opened
     */
    public static byte[] readByteArrayToFile(String filePath) {
        // Returns an empty array if the file cannot be opened and the bytes read so far if a read
        // fails midway; never null.
        FileInputStream inputStream = null;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            inputStream = new FileInputStream(filePath);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
            return outputStream.toByteArray();
        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return outputStream.toByteArray();

    }


    /**
     * Deletes depth-first because a directory must be empty before delete() succeeds. Returns only
     * the result for the top-level entry, and false for null or a missing path.
     */
    public static boolean deleteFiles(File file) {
        if (null != file && file.exists()) {
            if (file.isFile()) {
                return file.delete();
            }
            if (file.isDirectory()) {
                // listFiles returns null on an I/O error; the directory delete is then attempted
                // directly.
                File[] files = file.listFiles();
                if (files == null || files.length == 0) {
                    return file.delete();
                } else {
                    for (File innerFile : files) {
                        deleteFiles(innerFile);
                    }
                    return file.delete();
                }
            }
        }
        return false;
    }
}
