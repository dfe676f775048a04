package io.chgocn.plug.image;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

/**
 * Stands in for the app's base library (io.chgocn.plug): loads avatars and pictures through
 * Universal-Image-Loader (set up by the application). Styles and options are int codes: a size
 * code picks the server's size of a picture (a "size" query on its URL), an option code says
 * whether the picture is cut to a circle. Avatars show a circle coloured by gender until loaded.
 */
public class AvatarLoader {

    public static final int SIZE_ORIGINAL = 0;
    public static final int SIZE_THUMB = 1;
    public static final int SIZE_SMALL = 2;
    public static final int SIZE_LARGE = 3;
    private static final String[] SIZE_NAMES = {null, "thumb", "small", "large"};

    /** Avatar styles: the size asked for. */
    public static final int DEFAULT_STYLE = SIZE_THUMB;
    public static final int AVATAR_STYLE = SIZE_THUMB;
    public static final int AVATAR_TYPE = SIZE_THUMB;
    public static final int DEFAULT_TYPE = SIZE_THUMB;
    public static final int AVATAR_OPTION = SIZE_THUMB;
    public static final int AVATAR_OPTIONS = SIZE_THUMB;
    public static final int URL_STYLE_AVATAR = SIZE_THUMB;
    public static final int AVATAR_SIZE = SIZE_LARGE;

    /** Display options: round or as it is. */
    private static final int ROUND = 10;
    private static final int PLAIN = 11;
    public static final int ROUNDED_OPTIONS = ROUND;
    public static final int AVATAR_ROUND = ROUND;
    public static final int DEFAULT_AVATAR = ROUND;
    public static final int DISPLAY_OPTIONS = ROUND;
    public static final int LOCAL_OPTIONS = ROUND;
    public static final int SDCARD_OPTIONS = ROUND;
    public static final int DEFAULT_OPTIONS = PLAIN;
    public static final int IMAGE_OPTIONS = PLAIN;
    public static final int POSTER_OPTIONS = PLAIN;
    public static final int displayOptions = PLAIN;

    /** Size of the placeholder circles (an ImageView draws nothing for a drawable without one). */
    private static final int CIRCLE_SIZE = 96;

    private static final AvatarLoader INSTANCE = new AvatarLoader();

    public final ImageLoader imageLoader = ImageLoader.getInstance();

    public static AvatarLoader getInstance() {
        return INSTANCE;
    }

    private static DisplayImageOptions options(int option, Drawable placeholder) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(placeholder).showImageForEmptyUri(placeholder).showImageOnFail(placeholder);
        if (option == ROUND) {
            builder.displayer(new CircleBitmapDisplayer());
        }
        return builder.build();
    }

    private static Drawable circle(int color) {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(color);
        drawable.setIntrinsicWidth(CIRCLE_SIZE);
        drawable.setIntrinsicHeight(CIRCLE_SIZE);
        return drawable;
    }

    /** Blue circle for men ("男"), pink for women ("女"), grey otherwise. */
    private static Drawable genderAvatar(String gender) {
        if ("男".equals(gender)) {
            return circle(Color.rgb(0x64, 0x9B, 0xE6));
        }
        return circle("女".equals(gender) ? Color.rgb(0xF0, 0x8C, 0xB4) : Color.LTGRAY);
    }

    /** Shows the round avatar at the style's size, or the gender's circle when there is none. */
    public void setAvatar(String gender, int style, String url, ImageView imageView) {
        imageLoader.displayImage(getUrl(style, url), imageView, options(ROUND, genderAvatar(gender)));
    }

    public void loadImage(String url, ImageView imageView) {
        loadImage(url, imageView, PLAIN);
    }

    public void loadImage(String url, ImageView imageView, int option) {
        imageLoader.displayImage(url, imageView, options(option, new ColorDrawable(Color.LTGRAY)));
    }

    public void loadRounded(String url, ImageView imageView, int option) {
        imageLoader.displayImage(url, imageView, options(ROUND, circle(Color.LTGRAY)));
    }

    /**
     * Like loadRounded, but the picture is shown only if the view still carries the tag it had
     * when asked, so a recycled row keeps the picture of its new item.
     */
    public void loadRoundedByTag(final String url, final ImageView imageView, int option) {
        final Object tag = imageView.getTag();
        // loaded without a displayer (the loader has no view to give it), then cut to a circle here
        imageView.setImageDrawable(circle(Color.LTGRAY));
        imageLoader.loadImage(url, options(PLAIN, circle(Color.LTGRAY)), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                Object now = imageView.getTag();
                if (bitmap != null && (tag == null ? now == null : tag.equals(now))) {
                    new CircleBitmapDisplayer().display(bitmap, new ImageViewAware(imageView), LoadedFrom.NETWORK);
                }
            }
        });
    }

    /** Shows the whole picture centred in the view. */
    public void loadImageScaleTypeCenter(String url, ImageView imageView, int option) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        loadImage(url, imageView, option);
    }

    public void displayFromSDCard(String path, ImageView imageView, int option) {
        loadImage("file://" + path, imageView, option);
    }

    /** Forgets the cached picture of the URL, so the next load fetches it again. */
    public void removeCache(String url, ImageView imageView) {
        imageLoader.cancelDisplayTask(imageView);
        MemoryCacheUtils.removeFromCache(url, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(url, imageLoader.getDiskCache());
    }

    /** Whether the address is a picture kept on a server (http or https), not a local file. */
    public boolean isKsURL(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /** The server URL of the picture at that size; other addresses come back unchanged. */
    public String getUrl(int size, String url) {
        if (!isKsURL(url) || size < SIZE_THUMB || size > SIZE_LARGE) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "size=" + SIZE_NAMES[size];
    }
}
