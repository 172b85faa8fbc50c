package com.obdetra.map.util;

import android.app.ProgressDialog;
import android.os.Environment;

import com.obdetra.map.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载更新包，进度显示在ProgressDialog上
 */
public class DownLoadManager {

    /**
     * @return 下载好的文件；外部存储不可用时返回null
     * @throws Exception 网络或写入失败
     */
    public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
        conn.setConnectTimeout(5000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            pd.setMax(conn.getContentLength());
            File dir = new File(AppContext.getCacheFolderPath());
            dir.mkdirs();
            File file = new File(dir, "update.apk");
            try (InputStream is = conn.getInputStream(); FileOutputStream fos = new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
                int len;
                int total = 0;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    total += len;
                    pd.setProgress(total);
                }
            }
            return file;
        } finally {
            conn.disconnect();
        }
    }
}
