package org.apache.weex.commons.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The chart as a layout holds it: the chart view, its settings, and which indicator it shows.
 */
public class InteractiveKLineLayout extends FrameLayout {
    /**
     * One SizeColor shared with the view, so a change through getSizeColor shows on the next draw.
     */
    private final SizeColor sizeColor = new SizeColor();
    private final KLineView kLineView;

    public InteractiveKLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        kLineView = new KLineView(context, sizeColor);
        addView(kLineView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public KLineView getKLineView() {
        return kLineView;
    }

    public SizeColor getSizeColor() {
        return sizeColor;
    }

    /** The chart always draws an indicator, so its readout belongs beside it. */
    public boolean getShowStock() {
        return true;
    }

    public void setKLineHandler(KLineHandler handler) {
        kLineView.setKLineHandler(handler);
    }

    /** Redraws the chart after its size or data changed. */
    public void notifyView() {
        // A new size needs the layout pass, and new candles need the data notice.
        kLineView.requestLayout();
        kLineView.notifyDataSetChanged();
    }

    public void showMACD() {
        kLineView.setIndicator(Indicators.MACD);
    }

    public boolean isShownMACD() {
        return kLineView.getIndicator() == Indicators.MACD;
    }

    public boolean isShownKDJ() {
        return kLineView.getIndicator() == Indicators.KDJ;
    }

    public boolean isShownRSI() {
        return kLineView.getIndicator() == Indicators.RSI;
    }

    public boolean isShownBOLL() {
        return kLineView.getIndicator() == Indicators.BOLL;
    }

    public boolean isShownMA() {
        return kLineView.getIndicator() == Indicators.MA;
    }

    public boolean isShownOSMA() {
        return kLineView.getIndicator() == Indicators.OSMA;
    }
}
