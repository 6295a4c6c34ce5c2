/*
 * Fetches one picture over HTTP on AsyncTask's background thread and reports the result on the
 * main thread. doInBackground opens the URL, decodes the response stream into a Bitmap and returns
 * null on any exception. onPostExecute then calls onImageLoaded for a Bitmap and onError for null.
 */
package util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one picture in the background and hands it to the callback on the main thread;
 * onError is called when the download or decoding fails.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

    public interface Callback {
        void onImageLoaded(Bitmap bitmap);

        void onError();
    }

    private final String url;
    private final Callback callback;

    public ImageLoadTask(String url, Callback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                // decodeStream also returns null when the bytes are not an image, which likewise
                // ends in onError.
                return BitmapFactory.decodeStream(input);
            }
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path, after try-with-resources has already closed the stream.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            callback.onImageLoaded(bitmap);
        } else {
            callback.onError();
        }
    }
}
