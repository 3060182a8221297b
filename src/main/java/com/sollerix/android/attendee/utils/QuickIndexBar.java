/*
 * Draws a vertical strip of index letters and reports which one the finger is over. onSizeChanged
 * splits the height into equal slots, and onDraw centers each letter in its slot and highlights
 * selectedIndex. onTouchEvent maps the touch y to a slot, stores it in selectedIndex, notifies the
 * listener and redraws. Subclasses can replace letters and draw through the same protected fields.
 */
package com.sollerix.android.attendee.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sollerix.android.attendee.R;

public class QuickIndexBar extends View {

  protected Paint paint;
  protected int viewWidth;
  protected int viewHeight;
  // 字母间的间隙
  protected float itemHeight;
  protected OnLetterChangeListener letterListener;
  protected String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H",
      "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
      "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
  // 当前选择的索引值
  protected int selectedIndex = -1;
  protected float textHeight;
  protected Context context;

  public QuickIndexBar(Context context) {
    this(context, null);
  }

  public OnLetterChangeListener getOnLetterChangeListener() {
    return letterListener;
  }

  public void setOnLetterChangeListener(OnLetterChangeListener listener) {
    letterListener = listener;
  }

  public QuickIndexBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public QuickIndexBar(Context context, AttributeSet attrs,
                       int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    paint = new Paint();
    // Text size is 12 dp in pixels; textHeight is that font's ascent-to-descent span, rounded up,
    // and is used to center glyphs vertically.
    paint.setTextSize(dpToPx(context, 12));
    // 抗锯齿的paint
    paint.setAntiAlias(true);
    Paint.FontMetrics fontMetrics = paint.getFontMetrics();
    textHeight = (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
  }

  /**
   * 获取当前View的宽高
   */
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    viewWidth = getMeasuredWidth();
    viewHeight = getMeasuredHeight();
    // Each slot is the height divided by the letter count, minus half a pixel: 540 px over 27
    // letters gives 19.5 px. Touch mapping divides by the same value, so drawing and hit-testing
    // agree.
    itemHeight = (float) (viewHeight * 1.0f / letters.length - 0.5);

  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // 绘制背景色
    canvas.drawColor(ContextCompat.getColor(context, R.color.eb_col_7));
    for (int i = 0; i < letters.length; i++) {
      // drawText takes a baseline, so y is the slot middle plus half the text height: for slot 5
      // with 19.5 px slots and 16 px text, y = 9.75 + 8 + 97.5 = 115.25.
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
      } else {
        paint.setColor(ContextCompat.getColor(context, R.color.eb_col_15));
      }
      canvas.drawText(letter, x, y, paint);
    }

  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // Truncation maps y to a slot: with 19.5 px slots, y = 100 gives 5, the letter "F".
        // Positions past the last slot give an index beyond the array, which the range check keeps
        // from the listener.
        selectedIndex = (int) (event.getY() / itemHeight);
        if (selectedIndex >= 0 && selectedIndex <= letters.length - 1) {
          if (letterListener != null) {
            letterListener.onLetterChanged(letters[selectedIndex]);
          }
        }
        break;
      // Every move event is re-evaluated, so the listener can receive the same letter many times
      // in a row.
      case MotionEvent.ACTION_MOVE:
        selectedIndex = (int) (event.getY() / itemHeight);
        if (selectedIndex >= 0 && selectedIndex <= letters.length - 1) {
          if (letterListener != null) {
            letterListener.onLetterChanged(letters[selectedIndex]);
          }
        }
        break;
      case MotionEvent.ACTION_UP:
        // Releasing clears the highlight, and the listener learns that the finger lifted.
        selectedIndex = -1;
        if (letterListener != null) {
          letterListener.onLetterReleased();
        }
        break;

      default:
        break;
    }

    // Every event triggers a redraw and is consumed, so the view keeps receiving the rest of the
    // gesture.
    invalidate();
    return true;
  }

  public static int dpToPx(Context context, float dp) {
    // Adding 0.5 before the int cast rounds to the nearest pixel: 12 dp at density 2.625 gives
    // 31.5 + 0.5 = 32.
    return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
  }

  /**
   * onLetterChanged fires on down and on each move inside the strip; onLetterReleased fires once
   * on lift.
   */
  public interface OnLetterChangeListener {
    void onLetterReleased();

    void onLetterChanged(String letter);
  }
}
