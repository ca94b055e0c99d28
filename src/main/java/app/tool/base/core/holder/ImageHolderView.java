/*
 * Builds banner pages that each start a worker thread to download and decode one picture URL, then
 * post the bitmap to the main looper for that page's image view. load is a blocking fetch with
 * 10-second connect and read timeouts that gives null on any failure.
 */
package app.tool.base.core.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.ms.banner.holder.BannerViewHolder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A banner page showing one picture URL. The page is a plain grey block until the picture has
 * been fetched and decoded on a worker thread; a picture that fails to load leaves the block.
 */
public class ImageHolderView implements BannerViewHolder<String> {

    @Override
    public View createView(Context context, int position, String data) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(Color.LTGRAY);
        // Views may only be touched on the main thread, so the worker hands the bitmap over
        // through this handler.
        final Handler main = new Handler(Looper.getMainLooper());
        // Each createView call starts its own thread, and the view is returned at once with its
        // grey background.
        new Thread(() -> {
            Bitmap bitmap = load(data);
            // A null bitmap, from a failed fetch or undecodable data, posts nothing, so the grey
            // block stays.
            if (bitmap != null) {
                main.post(() -> imageView.setImageBitmap(bitmap));
            }
        }, "banner-image").start();
        return imageView;
    }

    /**
     * Blocks the calling thread for up to the two timeouts, so it must not run on the main thread,
     * where Android forbids network access.
     */
    public static Bitmap load(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                // decodeStream gives null for data that is not an image, and that null is returned
                // as is.
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException | RuntimeException e) {
            Log.w("ImageHolderView", "picture not loaded: " + url + " (" + e + ")");
            return null;
        } finally {
            // Runs on every path, including success after the stream has been closed.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
