package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台线程下载一个地址的全部字节, 在主线程回调.
 */
public class ByteDownloader {

    private static final String TAG = ByteDownloader.class.getSimpleName();

    public interface DownloadCallback {
        void onSuccess(byte[] data);

        void onFailure();
    }

    public static void fetchBytes(final String url, final DownloadCallback callback) {
        ThreadPools.getParallelExecutor().execute(new Runnable() {
            @Override
            public void run() {
                byte[] data = null;
                try {
                    data = download(url);
                } catch (IOException e) {
                    Logger.logError(TAG, "download " + url, e);
                }
                final byte[] result = data;
                MainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure();
                        }
                    }
                });
            }
        });
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
