/*
 * Creates the kline component with no attributes, attaches it at 600x400 and feeds it candle
 * batches, as the page would. Batches arrive through the quoteData attribute and the
 * setloadMoreData method. Candles are built as JSON whose open price rises 0.001 per minute, so
 * ascending open order means ascending time. Results are read from several places: the private
 * entrySet by reflection, the readout TextView, the recorded ScrollKlineChart event, and a Canvas
 * that records the colours and texts the view draws. Each test updates attributes in a set order,
 * because later updates act on what earlier ones left.
 */
package org.apache.weex.commons.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.ui.component.WXComponent;

import course.lf.app.StartTest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.weex.commons.R;
import org.apache.weex.commons.charts.Entry;
import org.apache.weex.commons.charts.EntrySet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The kline component, created and driven as the JS side does. */
@RunWith(RobolectricTestRunner.class)
public class KlineChartViewTest {
    private Activity activity;
    private WXSDKInstance page;
    private WXComponent kline;

    @Before
    public void openPage() {
        activity = StartTest.openIndex();
        page = StartTest.newestPage();
        // An empty map, so every test starts from the component's defaults.
        kline = page.createComponent("kline", new HashMap<String, Object>());
        View view = kline.getHostView();
        ((ViewGroup) activity.findViewById(course.lf.app.R.id.index_container)).addView(view,
                new FrameLayout.LayoutParams(600, 400));
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 400);
    }

    /** A candle at minute m of the day, rising or falling by 0.01, with its MACD values. */
    private static String candle(int minute, boolean rising, double diff, double macd) {
        // For minute 2 and rising: open 1.102, close 1.112, High 1.117 and Low 1.097. DateTime is
        // the base 1700000000000 ms plus 60000 ms per minute, with a +0800 suffix.
        double open = 1.10 + minute * 0.001;
        double close = rising ? open + 0.01 : open - 0.01;
        return "{\"DateTime\":\"/Date(" + (1700000000000L + minute * 60000L) + "+0800)/\",\"Open\":" + open
                + ",\"High\":" + (Math.max(open, close) + 0.005) + ",\"Low\":" + (Math.min(open, close) - 0.005)
                + ",\"Close\":" + close + ",\"Macd_Signal\":" + diff + ",\"Macd_Macd\":" + macd
                + ",\"Rsi_RSI\":55.5,\"Kdj_Main\":40,\"Kdj_Signal\":42,\"Boll_Moving\":1.1,\"Boll_Upper\":1.2,"
                + "\"Boll_Lower\":1.0,\"Ma_Line\":1.105,\"Osma_Osma\":0.0002}";
    }

    private static String batch(String... candles) {
        return "[" + String.join(",", candles) + "]";
    }

    private void set(String attribute, Object value) {
        kline.updateProperties(Collections.singletonMap(attribute, value));
    }

    private List<Entry> entries() throws Exception {
        // Reads the private entrySet field, so renaming that field breaks every test that calls
        // this.
        Field field = KlineChartView.class.getDeclaredField("entrySet");
        field.setAccessible(true);
        return ((EntrySet) field.get(kline)).getEntryList();
    }

    @Test
    public void quoteDataMakesEntriesAndShowsTheNewestMacd() throws Exception {
        set("quoteData", batch(candle(0, true, 0.001, 0.0002), candle(1, false, 0.002, -0.0003)));

        // Both candles become entries in the given order, so the newest is last.
        assertEquals(2, entries().size());
        Entry newest = entries().get(1);
        assertEquals(0.002, newest.getDiff(), 1e-12);
        assertEquals(-0.0003, newest.getMacd(), 1e-12);
        assertEquals(55.5, newest.getRsi1(), 1e-12);
        assertEquals(1.105, newest.getMa(), 1e-12);
        TextView readout = kline.getHostView().findViewById(R.id.StockIndex_Text);
        // The readout shows the newest candle's Macd_Signal and then its Macd_Macd after the
        // MACD(12,26,9) label.
        assertEquals("MACD(12,26,9) 0.002 -0.0003", readout.getText().toString());
    }

    @Test
    public void loadMoreAndLaterQuoteDataGoInFront() throws Exception {
        set("quoteData", batch(candle(12, true, 0, 0)));
        // These minutes, 10 and 11, are older than the 12 already loaded.
        page.callComponentMethod(kline, "setloadMoreData", batch(candle(10, true, 0, 0), candle(11, true, 0, 0)));
        set("quoteData", batch(candle(9, true, 0, 0)));

        List<Entry> list = entries();
        // Four entries in the order 9, 10, 11, 12 mean each later batch went in front, the last
        // quoteData batch included.
        assertEquals(4, list.size());
        assertTrue(list.get(0).getOpen() < list.get(1).getOpen());
        assertTrue(list.get(1).getOpen() < list.get(2).getOpen());
        assertTrue(list.get(2).getOpen() < list.get(3).getOpen());
    }

    @Test
    public void aDragPastTheOldestCandleAsksThePageForMore() {
        set("quoteData", batch(candle(0, true, 0, 0), candle(1, true, 0, 0), candle(2, false, 0, 0)));
        View view = kline.getHostView();
        long down = SystemClock.uptimeMillis();
        // A drag to the right from x 100 to 450, 350 px across a three-candle chart.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, 250, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_MOVE, 450, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, 450, 100, 0));

        WXSDKManager.Sent sent = WXSDKManager.getInstance().last("ScrollKlineChart");
        // Sent as a global event, not a component event, with isRight true.
        assertEquals(WXSDKManager.GLOBAL_EVENT, sent.kind);
        assertEquals(true, ((Map<?, ?>) sent.data).get("isRight"));
    }

    @Test
    public void typeChannelIndexChangesTheDateLabelsAndDropsOldEntries() throws Exception {
        set("quoteData", batch(candle(0, true, 0, 0), candle(1, true, 0, 0)));
        // The default labels are two-digit pairs with a space and an HH:mm time.
        assertTrue(entries().get(0).getXLabel().matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        set("typeChannelIndex", "1");
        // Setting typeChannelIndex to "1" empties the entries.
        assertEquals(0, entries().size());
        set("quoteData", batch(candle(2, true, 0, 0)));
        assertEquals(1, entries().size());
        // After the change, labels are dates with a four-digit year.
        assertTrue(entries().get(0).getXLabel().matches("\\d{4}-\\d\\d-\\d\\d"));
    }

    @Test
    public void aCandleWithoutADateDropsItsBatch() throws Exception {
        set("quoteData", batch(candle(0, true, 0, 0)));
        set("quoteData", batch(candle(1, true, 0, 0), candle(2, true, 0, 0).replaceAll("/Date\\(\\d+\\+0800\\)/", "/Date(12)/")));

        // The second batch holds one candle whose DateTime lacks the +0800 part. The whole batch
        // is dropped, leaving 1 entry, not 2.
        assertEquals(1, entries().size());
    }

    @Test
    public void coloursCandleNumberAndYFormatReachTheDrawing() {
        set("riseColor", "#00ff00");
        set("dropColor", "#0000ff");
        set("currentColor", "#ff00ff");
        set("formatYLabel", 3);
        set("CandleNumber", 2);
        set("quoteData", batch(candle(0, false, 0, 0), candle(1, true, 0, 0), candle(2, true, 0, 0)));
        set("socketLine", "1.2");

        // These lists collect what the overriding canvas below is asked to draw. The overrides
        // record only, so nothing reaches the bitmap.
        final List<Integer> rects = new ArrayList<>();
        final List<Integer> lines = new ArrayList<>();
        final List<String> texts = new ArrayList<>();
        Canvas canvas = new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                rects.add(paint.getColor());
            }

            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                lines.add(paint.getColor());
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        };
        // draw runs the full drawing pass of the host view into the recording canvas.
        kline.getHostView().draw(canvas);

        // CandleNumber 2 shows only minutes 1 and 2, both rising, so there are green rects and no
        // blue one.
        assertTrue(rects.contains(Color.GREEN));
        assertFalse(rects.contains(Color.BLUE));
        // currentColor appears on a line, and socketLine 1.2 is printed as "1.200" with
        // formatYLabel's 3 decimals. No drawn text has five decimals.
        assertTrue(lines.contains(Color.MAGENTA));
        assertTrue(texts.contains("1.200"));
        for (String text : texts) {
            assertFalse(text.matches("\\d\\.\\d{5}"));
        }

        set("CandleNumber", 3);
        // With three candles shown, the falling minute-0 candle is drawn in blue.
        rects.clear();
        kline.getHostView().draw(canvas);
        assertTrue(rects.contains(Color.BLUE));
    }
}
