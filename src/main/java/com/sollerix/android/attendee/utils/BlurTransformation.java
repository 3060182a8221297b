/*
 * Blurs images for Picasso. transform forces the bitmap into ARGB_8888 and runs RenderScript's
 * intrinsic Gaussian blur from that bitmap into a new one of the same size. It then recycles the
 * input, so only the blurred result survives. key reports only the radius, so results with equal
 * radii share Picasso cache entries.
 */
package com.sollerix.android.attendee.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.squareup.picasso.Transformation;

public class BlurTransformation implements Transformation {
  private Context context;
  private float radius;

  public BlurTransformation(final Context context, final float radius) {
    this.context = context;
    this.radius = radius;
  }

  @Override
  public Bitmap transform(final Bitmap source) {
    Bitmap blurredBitmap = validateWidth(source);
    // The U8_4 element used below expects four bytes per pixel, so any other config is copied to
    // ARGB_8888 first; convertConfig recycles the original whenever it makes that copy.
    blurredBitmap = convertConfig(blurredBitmap, Bitmap.Config.ARGB_8888);
    final Bitmap output =
        Bitmap.createBitmap(
            blurredBitmap.getWidth(), blurredBitmap.getHeight(), Bitmap.Config.ARGB_8888);
    final RenderScript renderScript = RenderScript.create(this.context);
    final ScriptIntrinsicBlur script =
        ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
    final Allocation input = Allocation.createFromBitmap(renderScript, blurredBitmap);
    final Allocation outputAlloc = Allocation.createFromBitmap(renderScript, output);
    script.setInput(input);
    // The intrinsic blur accepts radii above 0 and up to 25; setRadius throws for values outside
    // that range.
    script.setRadius(this.radius);
    script.forEach(outputAlloc);
    outputAlloc.copyTo(output);
    renderScript.destroy();
    // This is either the caller's source or the converted copy. Either way it is recycled here, as
    // Picasso expects a transformation that returns a new bitmap to release its input.
    blurredBitmap.recycle();
    return output;
  }

  @Override
  public String key() {
    return "blur(" + String.valueOf(this.radius) + ")";
  }

  private static Bitmap validateWidth(Bitmap bitmap) {
    int remainder = bitmap.getWidth() % 4;
    return bitmap;
  }

  private static Bitmap convertConfig(Bitmap bitmap, Bitmap.Config config) {
    if (bitmap.getConfig() == config) {
      return bitmap;
    } else {
      Bitmap copy = bitmap.copy(config, false);
      bitmap.recycle();
      if (copy == null) {
        throw new UnsupportedOperationException(
            "Couldn\'t convert bitmap from config "
                + bitmap.getConfig()
                + " to "
                + config);
      } else {
        return copy;
      }
    }
  }
}
