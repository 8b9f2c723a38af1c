/*
 * Freehand drawing view that turns finger motion into smoothed strokes and keeps them in an
 * offscreen bitmap. Strokes go into mPath while the finger is down and are copied onto cacheBitmap
 * when it lifts; onDraw paints the bitmap and then the live path. cacheBitmap and cacheCanvas
 * exist only after onSizeChanged has run with a nonzero size. The PaintListener hears true when
 * the surface is reset (resize or clear) and false on the first move after that, and isTouched
 * tracks the same state for isBlank.
 */
package org.apache.weex.commons.component.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class PaintView extends View {

  private Touch touch;
  private Context mContext;
  private final Paint mGesturePaint = new Paint();
  private Bitmap cacheBitmap;
  private Canvas cacheCanvas;
  private final Path mPath = new Path();
  /**
   * Last point accepted into the path; it becomes the control point of the next quadratic segment.
   */
  private float mX, mY;
  /**
   * Stays false from creation, resize or clear until the first ACTION_MOVE, so a down-then-up tap
   * with no move still counts as blank.
   */
  private boolean isTouched = false;
  private int mPaintWidth = 10;
  private int mPenColor = Color.BLACK;
  private int mBackColor = Color.WHITE;
  private PaintListener mPaintListener;

  public PaintView(Context context) {
    super(context);
    init(context);
  }


  public PaintView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public PaintView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  /**
   * One Paint is shared by the live path and the bitmap draw: a round-capped, anti-aliased stroke
   * using the current width (default 10) and pen color.
   */
  public void init(Context context) {
    mContext = context;
    mGesturePaint.setAntiAlias(true);
    mGesturePaint.setStyle(Paint.Style.STROKE);
    this.mGesturePaint.setStrokeCap(Paint.Cap.ROUND);
    this.mGesturePaint.setStrokeWidth(mPaintWidth);
    this.mGesturePaint.setColor(mPenColor);
  }

  public void setOnPaintListener(PaintListener mPaintListener) {
    this.mPaintListener = mPaintListener;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Layout can report zero size, and Bitmap.createBitmap rejects zero dimensions, so no bitmap
    // is made until both sides are positive.
    if (getWidth() == 0 || getHeight() == 0) {
      return;
    }
    // Each resize replaces the bitmap, so earlier strokes are dropped and the view is reported
    // blank again.
    cacheBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
    cacheCanvas = new Canvas(cacheBitmap);
    cacheCanvas.drawColor(mBackColor);
    isTouched = false;
    if (mPaintListener != null) mPaintListener.onPaint(true);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The Touch callback gets true on every event and then false again on each move.
    if (touch != null) touch.OnTouch(true);
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        touchDown(event);
        break;
      case MotionEvent.ACTION_MOVE:
        // onPaint(false) fires only on the first move since the last reset, not on every move.
        if (!isTouched) {
          if (mPaintListener != null) mPaintListener.onPaint(false);
        }
        isTouched = true;
        if (touch != null) touch.OnTouch(false);
        touchMove(event);
        break;
      case MotionEvent.ACTION_UP:
        // On lift the live path is committed to the bitmap and reset, so from then on it is drawn
        // only through cacheBitmap.
        cacheCanvas.drawPath(mPath, mGesturePaint);
        mPath.reset();
        break;
    }
    invalidate();
    // Stops scrolling parents from taking over the gesture partway through a stroke.
    getParent().requestDisallowInterceptTouchEvent(true);
    // Consuming every event, including ACTION_DOWN, is what makes later MOVE and UP events reach
    // this view.
    return true;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Committed strokes are drawn first, then the unfinished path on top.
    canvas.drawBitmap(cacheBitmap, 0, 0, mGesturePaint);
    canvas.drawPath(mPath, mGesturePaint);
  }

  private void touchDown(MotionEvent event) {
    mPath.reset();
    float x = event.getX();
    float y = event.getY();
    mX = x;
    mY = y;
    mPath.moveTo(x, y);
  }

  private void touchMove(MotionEvent event) {
    float x = event.getX();
    float y = event.getY();
    final float previousX = mX;
    final float previousY = mY;
    final float dx = Math.abs(x - previousX);
    final float dy = Math.abs(y - previousY);
    // A move smaller than 3 px on both axes is ignored and the anchor is not advanced, so small
    // jitter adds up until it crosses the threshold.
    if (dx >= 3 || dy >= 3) {
      // The segment ends at the midpoint, with the previous point as control: from (0,0) to (10,4)
      // this gives quadTo(0,0,5,2), and the next segment starts at (5,2) with control (10,4),
      // which smooths the corners.
      float cX = (x + previousX) / 2;
      float cY = (y + previousY) / 2;
      mPath.quadTo(previousX, previousY, cX, cY);
      mX = x;
      mY = y;
    }
  }

  public void clear() {
    if (cacheCanvas != null) {
      isTouched = false;
      mGesturePaint.setColor(mPenColor);
      // CLEAR mode first wipes the pixels to transparent, then the fill applies the current
      // mBackColor; this and resize are the only places a new back color shows.
      cacheCanvas.drawColor(mBackColor, PorterDuff.Mode.CLEAR);
      cacheCanvas.drawColor(mBackColor);
      mGesturePaint.setColor(mPenColor);
      invalidate();
      if (mPaintListener != null) mPaintListener.onPaint(true);
    }
  }

  public Touch getTouch() {
    return touch;
  }

  public void setTouch(Touch touch) {
    this.touch = touch;
  }

  public interface Touch {
    void OnTouch(boolean IsON);
  }

  /**
   * Returns the bitmap field itself, which holds committed strokes only and is null before the
   * first nonzero layout.
   */
  public Bitmap save() {
    return cacheBitmap;
  }

  /**
   * Renders the whole view, including any unfinished path, through the drawing cache, and copies
   * it before the cache is disabled and released.
   */
  public Bitmap getBitMap() {
    setDrawingCacheEnabled(true);
    buildDrawingCache();
    Bitmap cache = getDrawingCache();
    Bitmap bitmap = cache == null ? null : cache.copy(Bitmap.Config.ARGB_8888, false);
    setDrawingCacheEnabled(false);
    return bitmap;
  }

  public void setPaintWidth(int paintWidth) {
    // A width of zero or less falls back to the default of 10.
    if (paintWidth <= 0) paintWidth = 10;
    this.mPaintWidth = paintWidth;
    this.mGesturePaint.setStrokeWidth(mPaintWidth);
  }

  /** 背景色 */
  public void setBackColor(int backColor) {
    // Only stored; it takes effect at the next clear or size change.
    this.mBackColor = backColor;
  }

  /** 绘制颜色 */
  public void setPenColor(int penColor) {
    // Takes effect at once, including on the unfinished path, which is redrawn with this paint
    // every frame.
    this.mPenColor = penColor;
    this.mGesturePaint.setColor(mPenColor);
  }

  public boolean isBlank() {
    return !isTouched;
  }
}
