package rs.xls.nsparty.util;

import android.graphics.Bitmap;

public class ImageResizeHelper {
    /**
     * Scales an image down, keeping its aspect ratio, so that it fits
     * into a square with side newSize. Smaller images keep their size.
     */
    public static Bitmap resizeImage(Bitmap bitmap, int newSize) {
        int maxWidth = newSize, maxHeight = newSize;
        int width = bitmap.getWidth(),
        height = bitmap.getHeight();

        if (maxWidth < width || maxHeight < height) { // too big
            float ratio = (float) width / (float) height;
            float widthRatio = (float) width / (float) maxWidth;
            float heightRatio = (float) height / (float) maxHeight;
            // The larger overshoot factor picks the bounding side. For example, 4000x3000 into
            // 1200 gives widthRatio 3.33 > heightRatio 2.5, so the result is 1200x900.
            if (widthRatio > heightRatio) {
                // preserve width
                width = maxWidth;
                height = Math.round(width / ratio);
            } else {
                // preserve height
                height = maxHeight;
                width = Math.round(height * ratio);
            }
        }

        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
