/*
 * Index bar variant whose first entry is the star string resource, placed ahead of A–Z and #, and
 * drawn in its own color when not selected. Touch handling and slot sizing come unchanged from
 * QuickIndexBar.
 */
package com.sollerix.android.attendee.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.sollerix.android.attendee.R;

public class QuickIndexBarWithStar extends QuickIndexBar {

  public QuickIndexBarWithStar(Context context) {
    super(context);
  }

  public QuickIndexBarWithStar(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Only this two-argument constructor, the one layout inflation calls, installs the star entry;
    // the others keep the parent's 27 letters. Letters are set before the first size change, so
    // itemHeight divides by 28.
    letters = new String[]{context.getString(R.string.star), "A", "B", "C", "D", "E", "F", "G", "H",
        "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
        "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
  }

  public QuickIndexBarWithStar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // The parent's letters are drawn first and then covered by the background fill below, so only
    // this loop's output stays visible.
    super.onDraw(canvas);
    // 绘制背景色
    canvas.drawColor(ContextCompat.getColor(context, R.color.eb_col_7));
    for (int i = 0; i < letters.length; i++) {
      String letter = letters[i];
      // 测量字母的宽度
      float measureTextWidth = paint.measureText(letter);
      // 得到x
      float x = viewWidth / 2 - measureTextWidth / 2.0f;
      // 得到y
      float y = itemHeight / 2.0f + textHeight / 2.0f + itemHeight * i;
      // 判断颜色
      if (selectedIndex == i) {
        // 设置选择状态的颜色
        paint.setColor(ContextCompat.getColor(context, R.color.eb_col_14));
      } else if (i == 0) {
        paint.setColor(ContextCompat.getColor(context, R.color.eb_col_43));
      } else {
        paint.setColor(ContextCompat.getColor(context, R.color.eb_col_15));
      }
      canvas.drawText(letter, x, y, paint);
    }
  }

}
