/*
 * A Weex text input that passes every selection or cursor change, as start and end offsets, to an
 * optional callback after the base class has handled it.
 */
package org.apache.weex.commons.view;

import android.content.Context;

import com.taobao.weex.ui.view.WXEditText;

/**
 * An input view that reports each change of its selection.
 */
public class MyEdittext extends WXEditText {
    private onSelectionChanged selectionChanged;

    public MyEdittext(Context context) {
        super(context);
    }

    public void setSelectionChangedCallBack(onSelectionChanged callBack) {
        selectionChanged = callBack;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // The field starts null, so nothing is reported until a callback is set.
        if (selectionChanged != null) {
            selectionChanged.onChange(selStart, selEnd);
        }
    }

    public interface onSelectionChanged {
        void onChange(int selStart, int selEnd);
    }
}
