/* Stand-in for the Weex SDK (no registry serves it): the input view, with a hook for the paste menu item. */
package com.taobao.weex.ui.view;

import android.content.Context;
import android.widget.EditText;

public class WXEditText extends EditText {
    private onTextMenuClick mTextMenuClick;

    public interface onTextMenuClick {
        void onPaste();
    }

    public WXEditText(Context context) {
        super(context);
    }

    public void setOnTextMenuClick(onTextMenuClick listener) {
        mTextMenuClick = listener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste && mTextMenuClick != null) {
            mTextMenuClick.onPaste();
            return true;
        }
        return super.onTextContextMenuItem(id);
    }
}
