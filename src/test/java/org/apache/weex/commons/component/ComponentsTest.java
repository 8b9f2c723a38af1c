/*
 * Creates each custom component through page.createComponent under its registered name with an
 * attribute map, as the JS side does. Its host view is attached to the index container at a fixed
 * size and driven with touch events, property updates and component method calls. Events and
 * callback answers are read from the data WXSDKManager last recorded under each name. Covered are
 * sortList rows with selection, removal, replacement and dragging, and chatInput's emoji, mention
 * and length rules. Also covered are the paint pad's blank state and saving, previewImage's double
 * tap, and quoteText's colour and alignment.
 */
package org.apache.weex.commons.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.weex.R;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.adapter.Message;
import com.taobao.weex.bridge.SimpleJSCallback;
import com.taobao.weex.ui.component.WXComponent;

import course.lf.app.StartTest;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.weex.commons.component.paint.PaintView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The components, created by their registered names with attributes as the JS side does. */
@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {
    private Activity activity;
    private WXSDKInstance page;
    private final WXSDKManager js = WXSDKManager.getInstance();

    @Before
    public void openPage() {
        activity = StartTest.openIndex();
        page = StartTest.newestPage();
    }

    private WXComponent create(String type, Object... attrs) {
        Map<String, Object> map = new HashMap<>();
        // Attributes come as alternating name and value, so create("paint", "penColor", "#ff0000")
        // gives {penColor=#ff0000}. An odd count throws ArrayIndexOutOfBoundsException on the
        // missing value, and a name that is not a String throws ClassCastException.
        for (int i = 0; i < attrs.length; i += 2) {
            map.put((String) attrs[i], attrs[i + 1]);
        }
        return page.createComponent(type, map);
    }

    /** Shows the component's view on the page at the given size. */
    private View show(WXComponent component, int width, int height) {
        View view = component.getHostView();
        ((ViewGroup) activity.findViewById(course.lf.app.R.id.index_container)).addView(view,
                new FrameLayout.LayoutParams(width, height));
        // Measuring and laying out at the exact size right away lets a RecyclerView bind its rows,
        // and lets getLocationInWindow and touch coordinates hold, before any assertion.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        StartTest.idle(0);
        return view;
    }

    private static MotionEvent touch(long downTime, long offset, int action, float x, float y) {
        // eventTime is downTime plus offset, so all events of one gesture share their downTime.
        // metaState is 0.
        return MotionEvent.obtain(downTime, downTime + offset, action, x, y, 0);
    }

    private Map<?, ?> event(String type) {
        WXSDKManager.Sent sent = js.last(type);
        // Returns null when nothing of that type was sent, so a missing event shows as null rather
        // than an exception here.
        return sent == null ? null : (Map<?, ?>) sent.data;
    }

    private static String rowName(RecyclerView rows, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, which
        // throws here. Call it only after show.
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_name)).getText().toString();
    }

    private static int rowIcon(RecyclerView rows, int position) {
        ImageView icon = rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_select);
        // The shadow gives the resource id the drawable was created from, so it can be compared
        // with R.mipmap values.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void sortListShowsRowsTogglesAndChangesThem() {
        WXComponent list = create("sortList", "data",
                "[{\"name\":\"Gold\",\"symbol\":\"XAUUSD\",\"isDefault\":true,\"selected\":true},"
                        + "{\"name\":\"Euro\",\"symbol\":\"EURUSD\",\"isDefault\":false,\"selected\":false}]");
        RecyclerView rows = show(list, 400, 600).findViewById(R.id.rv);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("Euro", rowName(rows, 1));
        assertEquals(R.mipmap.unselect_icon, rowIcon(rows, 1));

        // Clicking row 1 selects it and sends onItem, with the index under the key "postion" and
        // the row as a Message.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        StartTest.idle(0);
        assertEquals(R.mipmap.select_icon, rowIcon(rows, 1));
        assertEquals(1, event("onItem").get("postion"));
        assertEquals("EURUSD", ((Message) event("onItem").get("data")).getSymbol());

        // setSelect(0, false) unselects Gold, and delItem(1) removes Euro, leaving Gold alone at
        // index 0 and unselected.
        page.callComponentMethod(list, "setSelect", 0, false);
        page.callComponentMethod(list, "delItem", 1);
        StartTest.idle(0);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(R.mipmap.unselect_icon, rowIcon(rows, 0));

        // An empty array leaves the rows as they are, so the count stays 1.
        list.updateProperties(Collections.<String, Object>singletonMap("data", "[]"));
        StartTest.idle(0);
        assertEquals(1, rows.getAdapter().getItemCount());

        // A non-empty array replaces the rows: two new rows, not three.
        list.updateProperties(Collections.<String, Object>singletonMap("data",
                "[{\"name\":\"Oil\",\"symbol\":\"USOIL\"},{\"name\":\"Yen\",\"symbol\":\"USDJPY\"}]"));
        StartTest.idle(0);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("Yen", rowName(rows, 1));
    }

    @Test
    public void sortListRowsMoveByTheirDragHandle() {
        WXComponent list = create("sortList", "data", "[{\"name\":\"Gold\",\"symbol\":\"XAUUSD\"},"
                + "{\"name\":\"Euro\",\"symbol\":\"EURUSD\"},{\"name\":\"Oil\",\"symbol\":\"USOIL\"}]");
        RecyclerView rows = show(list, 400, 600).findViewById(R.id.rv);
        View handle = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_drag);
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        int[] top = new int[2];
        rows.getLocationInWindow(top);
        // A point 5 px inside the drag handle, given in the RecyclerView's own coordinates.
        float x = at[0] - top[0] + 5;
        float y = at[1] - top[1] + 5;
        long down = SystemClock.uptimeMillis();
        // The handle gets a DOWN at its own 5,5 first, and the list then gets the same point in
        // its coordinates. The moves below continue that gesture.
        handle.dispatchTouchEvent(touch(down, 0, MotionEvent.ACTION_DOWN, 5, 5));
        rows.dispatchTouchEvent(touch(down, 0, MotionEvent.ACTION_DOWN, x, y));
        // Ten moves of 12 px at 16 ms steps carry the finger 120 px down. The UP follows at y+120
        // at 200 ms.
        for (int step = 1; step <= 10; step++) {
            rows.dispatchTouchEvent(touch(down, step * 16, MotionEvent.ACTION_MOVE, x, y + step * 12));
            StartTest.idle(16);
        }
        rows.dispatchTouchEvent(touch(down, 200, MotionEvent.ACTION_UP, x, y + 120));
        // The long idle lets the move finish before the row order is read.
        StartTest.idle(1000);

        assertEquals("Euro", rowName(rows, 0));
        // dataChange gives the start under oldPosition and the new index under "postion", which
        // only has to be past 0.
        assertEquals(0, event("dataChange").get("oldPosition"));
        assertTrue((Integer) event("dataChange").get("postion") > 0);
    }

    @Test
    public void chatInputShowsEmojiAndMentionsAndKeepsTheRules() {
        WXComponent input = create("chatInput");
        // The host view is a FrameLayout whose first child is the EditText.
        EditText edit = (EditText) ((FrameLayout) show(input, 600, 100)).getChildAt(0);

        // One ImageSpan replaces ":smile:" starting at index 2, after "hi", and "@Anna" is
        // coloured #0d81ff. The input event echoes the raw text, and inputHeight reports 72.
        input.updateProperties(Collections.<String, Object>singletonMap("value", "hi:smile: @Anna "));
        Spanned text = edit.getText();
        assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
        assertEquals(2, text.getSpanStart(text.getSpans(0, text.length(), ImageSpan.class)[0]));
        ForegroundColorSpan[] mention = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(Color.parseColor("#0d81ff"), mention[0].getForegroundColor());
        assertEquals("@Anna", text.subSequence(text.getSpanStart(mention[0]), text.getSpanEnd(mention[0])).toString());
        assertEquals("hi:smile: @Anna ", event("input").get("value"));
        assertEquals(72, event("inputHeight").get("height"));

        input.updateProperties(Collections.<String, Object>singletonMap("value", ""));
        // Clearing first makes this a fresh value. The cursor then ends at 9, the text's length.
        input.updateProperties(Collections.<String, Object>singletonMap("value", "hi:smile:"));
        assertEquals(9, edit.getSelectionStart());
        // Deleting only the final ":" removes the whole emoji, leaving "hi".
        edit.getText().delete(8, 9);
        assertEquals("hi", edit.getText().toString());

        input.updateProperties(Collections.<String, Object>singletonMap("value", "please delete it"));
        assertEquals("hiplease delete it", edit.getText().toString());
        input.updateProperties(Collections.<String, Object>singletonMap("value", ""));
        input.updateProperties(Collections.<String, Object>singletonMap("value", "hi"));

        // With maxLength 8, appending ten letters to "hi" keeps six of them, giving "hiabcdef".
        // The input event reports the cut text.
        input.updateProperties(Collections.<String, Object>singletonMap("maxLength", 8));
        edit.getText().append("abcdefghij");
        assertEquals("hiabcdef", edit.getText().toString());
        assertEquals("hiabcdef", event("input").get("value"));

        edit.setSelection(2);
        // With 8 characters already present, the emoji inserted at 2 is refused and the text is
        // unchanged.
        page.callComponentMethod(input, "addEmojiValue", ":smile:", null);
        assertEquals("hiabcdef", edit.getText().toString());
        edit.setSelection(8);
        // Deleting a plain letter still works: removing 7..8 drops "f".
        edit.getText().delete(7, 8);
        assertEquals("hiabcde", edit.getText().toString());

        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).clearPrimaryClip();
        // With the clipboard cleared, paste leaves the text as it was.
        edit.onTextContextMenuItem(android.R.id.paste);
        assertEquals("hiabcde", edit.getText().toString());

        edit.clearFocus();
        // keyboardShow true gives the EditText focus after a short idle.
        input.updateProperties(Collections.<String, Object>singletonMap("keyboardShow", true));
        StartTest.idle(200);
        assertTrue(edit.isFocused());
    }

    @Test
    public void paintReportsStrokesSavesAndClears() {
        // penColor is given as hex and paintWidth as a number.
        WXComponent paint = create("paint", "penColor", "#ff0000", "paintWidth", 6);
        View pad = show(paint, 300, 200);
        // Once shown, before any stroke, onPaint reports blank true.
        assertEquals(true, event("onPaint").get("blank"));

        long down = SystemClock.uptimeMillis();
        // One stroke from 10,10 to 80,60 makes onPaint report blank false.
        pad.dispatchTouchEvent(touch(down, 0, MotionEvent.ACTION_DOWN, 10, 10));
        pad.dispatchTouchEvent(touch(down, 20, MotionEvent.ACTION_MOVE, 80, 60));
        pad.dispatchTouchEvent(touch(down, 40, MotionEvent.ACTION_UP, 80, 60));
        assertEquals(false, event("onPaint").get("blank"));

        page.callComponentMethod(paint, "save", new SimpleJSCallback(page.getInstanceId(), "saved"));
        Map<?, ?> saved = (Map<?, ?>) js.last("saved").data;
        // save answers with a data URI of the image, and a length over 40 rules out an empty
        // payload. isBlank is the string "false", not a boolean.
        assertTrue(((String) saved.get("file")).startsWith("data:image/"));
        assertTrue(((String) saved.get("file")).length() > 40);
        assertEquals("false", saved.get("isBlank"));

        // Saving leaves the pad's bitmap in use rather than recycled.
        assertFalse(((PaintView) pad).getBitMap().isRecycled());

        page.callComponentMethod(paint, "clear");
        assertEquals(true, event("onPaint").get("blank"));

        // A paint that was never shown has no size. save still answers for it, with isBlank
        // "true".
        WXComponent unsized = create("paint");
        page.callComponentMethod(unsized, "save", new SimpleJSCallback(page.getInstanceId(), "unsized"));
        assertEquals("true", ((Map<?, ?>) js.last("unsized").data).get("isBlank"));
    }

    @Test
    public void previewImageSendsClickOnADoubleTapOnly() {
        View image = show(create("previewImage"), 200, 200);
        long first = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(touch(first, 0, MotionEvent.ACTION_DOWN, 50, 50));
        image.dispatchTouchEvent(touch(first, 30, MotionEvent.ACTION_UP, 50, 50));
        // A single tap followed by 500 of idle time sends no click.
        StartTest.idle(500);
        assertNull(js.last("click"));

        long second = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(touch(second, 0, MotionEvent.ACTION_DOWN, 50, 50));
        image.dispatchTouchEvent(touch(second, 30, MotionEvent.ACTION_UP, 50, 50));
        StartTest.idle(100);
        // A second tap 100 ms after the first and 2 px away counts as a double tap and sends
        // click.
        image.dispatchTouchEvent(touch(second + 100, 0, MotionEvent.ACTION_DOWN, 52, 50));
        image.dispatchTouchEvent(touch(second + 100, 30, MotionEvent.ACTION_UP, 52, 50));
        assertEquals("click", js.last("click").type);
    }

    @Test
    public void quoteTextShowsValueColorAndAlignment() {
        TextView quote = (TextView) show(create("quoteText", "value", "1.08342", "color", "#e84e4e", "textAlign", "left"),
                200, 40);

        assertEquals("1.08342", quote.getText().toString());
        assertEquals(Color.parseColor("#e84e4e"), quote.getCurrentTextColor());
        // textAlign "left" comes out as TEXT_ALIGNMENT_VIEW_START.
        assertEquals(View.TEXT_ALIGNMENT_VIEW_START, quote.getRawTextAlignment());

        // color also accepts an rgb() form besides hex.
        TextView rgb = (TextView) show(create("quoteText", "value", "1.1", "color", "rgb(232, 78, 78)"), 200, 40);
        assertEquals(Color.rgb(232, 78, 78), rgb.getCurrentTextColor());
    }
}
