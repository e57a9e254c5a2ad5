// Stand-in for netroid's FileDownloadRequest: a resumable download through a ".tmp" file.
package com.duowan.mobile.netroid.request;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class FileDownloadRequest extends Request<Void> {
    private final File storeFile;
    private final File tempFile;

    public FileDownloadRequest(String storeFilePath, String url) {
        super(url, null);
        storeFile = new File(storeFilePath);
        tempFile = new File(storeFilePath + ".tmp");
    }

    /** Asks only for the part not yet in the temporary file. */
    @Override
    public void prepare() {
        addHeader("Range", "bytes=" + tempFile.length() + "-");
    }

    @Override
    public Void parseResponse(HttpURLConnection connection, String charset)
            throws IOException, NetroidError {
        boolean append = connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
        long downloaded = append ? tempFile.length() : 0;
        long length = connection.getContentLength();
        long fileSize = length < 0 ? -1 : downloaded + length;
        InputStream in = connection.getInputStream();
        OutputStream out = new FileOutputStream(tempFile, append);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (isCanceled()) {
                    return null;
                }
                out.write(buffer, 0, n);
                downloaded += n;
                if (fileSize > 0) {
                    deliverProgress(fileSize, downloaded);
                }
            }
        } finally {
            out.close();
            in.close();
        }
        if (storeFile.exists() && !storeFile.delete() || !tempFile.renameTo(storeFile)) {
            throw new NetroidError("cannot move " + tempFile + " to " + storeFile);
        }
        return null;
    }
}
