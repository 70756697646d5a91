package ivy.news.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import ivy.news.utils.HttpHelper;

/**
 * The picture of a news row, loaded from its address off the main thread.
 */
public class MyImageView extends ImageView {

    private String url;

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the picture at this address once it has loaded, unless the row has been given another
     * address meanwhile; a picture already shown for this address stays.
     */
    public void loadImage(final String imageUrl) {
        // A row reused for the address it already shows keeps its picture and starts no new
        // download.
        if (imageUrl.equals(url) && getDrawable() != null) {
            return;
        }
        url = imageUrl;
        // Clears the row's previous picture so it does not show while this one loads.
        setImageDrawable(null);
        HttpHelper.requestAsync(imageUrl, new HttpHelper.IReceiveListener() {
            @Override
            public void onSuccess(byte[] buffer) {
                // Decoded here, before posting, so the main thread only sets the finished bitmap.
                final Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                post(new Runnable() {
                    @Override
                    public void run() {
                        // A row given another address before this answer arrived drops it.
                        if (imageUrl.equals(url)) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }

            // An error leaves the view empty, so a later call for the same address downloads
            // again.
            @Override
            public void onError(String msg) {
            }
        });
    }
}
