// Stand-in for the AMap SDK's com.amap.api.maps.model.BitmapDescriptor.
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** An icon or image, from a bitmap or from a drawable resource read when first drawn. */
public final class BitmapDescriptor {
    private Bitmap bitmap;
    private int resId;

    BitmapDescriptor(Bitmap bitmap, int resId) {
        this.bitmap = bitmap;
        this.resId = resId;
    }

    /** Null once recycled or when the resource can't be read. */
    Bitmap getBitmap(Context context) {
        if (bitmap == null && resId != 0) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            resId = 0;
        }
        return bitmap;
    }

    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
        bitmap = null;
        resId = 0;
    }
}
