/*
 * Weex component that exposes PaintView to script: properties set the pen color, background color
 * and stroke width, an "onPaint" event reports whether the surface is blank, and the JS methods
 * save and clear act on the drawing. initComponentHostView creates mPaintView, which every
 * property setter and JS method then uses, so they rely on the host view having been built first.
 * save returns the committed strokes as a base64 JPEG data URI together with the blank flag.
 */
package org.apache.weex.commons.component.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXResourceUtils;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class WXPaint extends WXComponent<PaintView> {
  private PaintView mPaintView;

  public WXPaint(WXSDKInstance instance, WXVContainer parent, String instanceId, boolean lazy,
                 BasicComponentData basicComponentData) {
    super(instance, parent, instanceId, lazy, basicComponentData);
  }

  public WXPaint(WXSDKInstance instance, WXVContainer parent, boolean lazy, BasicComponentData basicComponentData) {
    super(instance, parent, lazy, basicComponentData);
  }

  public WXPaint(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
    super(instance, parent, basicComponentData);
  }

  public WXPaint(WXSDKInstance instance, WXVContainer parent, int viewType, BasicComponentData basicComponentData) {
    super(instance, parent, viewType, basicComponentData);
  }

  @Override
  protected PaintView initComponentHostView(Context context) {
    // Black is set explicitly so the pen starts black whatever the view's own defaults are.
    mPaintView = new PaintView(context);
    mPaintView.setPenColor(Color.BLACK);
    mPaintView.setOnPaintListener(new PaintListener() {
      @Override
      public void onPaint(boolean isBlank) {
        // Called on resize, clear and first stroke; isBlank is passed on under the key "blank".
        Map<String, Object> params = new HashMap<>(1);
        params.put("blank", isBlank);
        WXPaint.this.fireEvent("onPaint", params);
      }
    });
    return mPaintView;
  }

  @WXComponentProp(name = "penColor")
  public void setPenColor(String penColor) {
    int color = WXResourceUtils.getColor(penColor);
    // Integer.MIN_VALUE is taken to mean no color, so such values leave the current pen color as
    // it is.
    if (color != Integer.MIN_VALUE) {
      mPaintView.setPenColor(color);
    }
  }

  @Override
  @WXComponentProp(name = "backgroundColor")
  public void setBackgroundColor(String color) {
    int c = WXResourceUtils.getColor(color);
    if (c != Integer.MIN_VALUE) {
      // The view only stores this color; it shows after the next clear or resize.
      mPaintView.setBackColor(c);
    }
  }

  @WXComponentProp(name = "paintWidth")
  public void setPaintWidth(int width) {
    // A width of zero or less becomes 10 inside PaintView.
    mPaintView.setPaintWidth(width);
  }

  @JSMethod
  public void save(JSCallback cb) {
    // Only committed strokes are included; an unfinished path is not part of this bitmap.
    Bitmap bitmap = mPaintView.save();
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // With no bitmap yet the stream stays empty, so file is the data URI prefix followed by empty
    // base64.
    if (bitmap != null) bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
    // Base64.DEFAULT wraps lines with newlines, so the data URI can contain line breaks.
    String file = "data:image/jpeg;base64," + Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    if (cb != null) {
      Map<String, String> result = new HashMap<>();
      result.put("file", file);
      // The blank flag goes out as the string "true" or "false", not as a boolean.
      result.put("isBlank", String.valueOf(mPaintView.isBlank()));
      cb.invoke(result);
    }
  }

  @JSMethod
  public void clear() {
    mPaintView.clear();
  }
}
