/*
 * Fills the "::size::" placeholder in an image URL with a size token chosen by which marker word
 * the URL contains.
 */
package com.sollerix.android.attendee.utils;

import android.content.Context;

public class ImageUrls {

    /**
     * Checks run in order and the first match wins. A URL containing both "logo" and "square" gets
     * "300". Every occurrence of the placeholder is replaced.
     */
    public static String applyImageSize(String imageUrl) {

        if (imageUrl.contains("square")) {
            return imageUrl.replace("::size::", "300");
        } else if (imageUrl.contains("fixed_width")) {
            return imageUrl.replace("::size::", "300");
        } else if (imageUrl.contains("logo")) {
            return imageUrl.replace("::size::", "max-200");
        } else if (imageUrl.contains("fixed-width")) {
            return imageUrl.replace("::size::", "300");
        } else {
            return imageUrl.replace("::size::", "sq150");
        }
    }

    public static String getSizedImageUrl(Context context, String imagePath) {
        String tempURL = CommonUtils.buildApiUrl(context, imagePath);
        // A null or empty built URL is swapped for a fixed string, so applyImageSize never gets
        // null.
        if (tempURL == null || tempURL.equals("")) {
            tempURL = "aaa";
        }

        return applyImageSize(tempURL);
    }
}
