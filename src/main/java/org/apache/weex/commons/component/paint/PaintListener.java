/*
 * Callback telling observers whether a drawing surface is blank.
 */
package org.apache.weex.commons.component.paint;

public interface PaintListener {
  void onPaint(boolean isBlank);
}
