/*
 * Copies an input stream into a file in 4 KB chunks and reports success as a boolean instead of
 * throwing.
 */
package net.telvonix.mobile.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件读写
 */
public class IOHelper {

    /**
     * 把输入流全部写入文件(覆盖原文件)，两个流都会关闭；写完返回true，出错返回false
     */
    public static boolean downloadStream(File file, InputStream is) {
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.flush();
            // The return value is settled before the finally block runs, so an error while closing
            // is only printed and true is still returned.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
