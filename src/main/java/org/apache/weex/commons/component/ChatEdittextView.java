/*
 * Runs a Weex chat input: a FrameLayout holding one MyEdittext that shows :name: emoji tokens as
 * image spans and @mentions as colored spans. Values from JS, emoji picks and pastes are inserted
 * at the cursor by getEmojiName and getInsertText, and then the whole text is rebuilt with
 * getSpannableString. A TextWatcher fires "input" and "inputHeight" events, restores the cursor
 * from insertIndex, and turns a one-character backspace at a mention or emoji edge into deleting
 * the whole token. It also trims text past maxLen, counting each emoji as one character. A
 * JSCallback stored by the JS methods gets the updated text and is then cleared.
 */
package org.apache.weex.commons.component;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXThread;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.view.WXEditText;
import com.taobao.weex.utils.EmotionData;
import com.taobao.weex.utils.WXResourceUtils;
import com.taobao.weex.utils.WXUtils;
import com.taobao.weex.utils.WXViewUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.weex.commons.listener.SoftKeyBoardListener;
import org.apache.weex.commons.view.MyEdittext;
import org.json.JSONObject;

/**
 * For weex view
 */

public class ChatEdittextView extends WXComponent<FrameLayout> {
    /**
     * Created in initComponentHostView. Most prop setters below return early while it is still
     * null.
     */
    private MyEdittext editText;
    /**
     * Matches colon-wrapped tokens of lowercase letters, digits and underscores, such as
     * ":smile_1:". It is used both to place image spans and to count each emoji as one character
     * against maxLen.
     */
    public static final String EmojiRep = ":[a-z_0-9]+:";
    public static final String aiteRep = "@(\\S+)\\S+";
    /**
     * Set by setDeleteValue and addEmojiValue. Each place that invokes it clears it afterwards, so
     * one stored callback answers at most once.
     */
    private JSCallback callback;
    /**
     * Parsed with Color.parseColor each time mentions are colored, so it must be a string that
     * method accepts.
     */
    public String aiteColor = "#0d81ff";
    /**
     * Starts empty, so the first non-empty text always fires an input event.
     */
    private String mBeforeText = "";                                    // 存放变化前的text
    /**
     * Cursor position to restore after a mid-text insertion rebuilds the text; -1 means none.
     * getInsertText sets it, afterTextChanged consumes it and setValue resets it when a value is
     * rejected.
     */
    private int insertIndex = -1;
    /**
     * Large enough to act as no limit until the maxLength prop sets it.
     */
    private int maxLen = 9999999;

    /**
     * All four constructors only pass their arguments to WXComponent; the edit field is built
     * later in initComponentHostView.
     */
    public ChatEdittextView(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    public ChatEdittextView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    public ChatEdittextView(WXSDKInstance instance, WXVContainer parent, String type, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, type, isLazy, basicComponentData);
    }

    public ChatEdittextView(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, isLazy, basicComponentData);
    }

    /**
     * Builds the host layout and wires the selection, keyboard, paste and text listeners before
     * adding the field. The cast of getContext() to Activity means the component must live in an
     * Activity context.
     */
    @Override
    protected FrameLayout initComponentHostView(Context context) {
        FrameLayout frameLayout = new FrameLayout(context);
        editText = new MyEdittext(context);
        editText.setTextSize(14);
        editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editText.setSelection(0);

        // Keeps the cursor out of mentions. With "hi @bob x", a cursor at 5 inside "@bob" (3 to 7)
        // moves to 8, just past the following space. When the mention ends the text, end+1 would
        // be out of range, so the cursor goes to end instead.
        editText.setSelectionChangedCallBack(new MyEdittext.onSelectionChanged() {
            @Override
            public void onChange(int selStart, int selEnd) {
                // 光标落在艾特文本中时，跳到艾特尾部
                Matcher atDataMatcher = Pattern.compile(aiteRep).matcher(editText.getText());
                while (atDataMatcher.find()) {
                    if (selEnd >= atDataMatcher.start() && selEnd <= atDataMatcher.end() + 1) {
                        if (atDataMatcher.end() + 1 <= editText.getText().length()) {
                            editText.setSelection(atDataMatcher.end() + 1);
                        } else {
                            editText.setSelection(atDataMatcher.end());
                        }

                    }
                }
            }
        });

        // setBackground only exists from API 16, so older devices use the deprecated call; a null
        // background drops the default EditText background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            editText.setBackground(null);
        } else {
            editText.setBackgroundDrawable(null);
        }
        editText.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        editText.setPadding(0, 0, 0, 0);
        // This default color is applied first so that a "color" style read by updateEdittextStyles
        // on the next line can override it.
        editText.setTextColor(Color.parseColor("#808DA5"));
        updateEdittextStyles();

        // showSoftKeyboard and hideSoftKeyboard use this manager inside their posted runnables, so
        // it must be assigned before either is called.
        mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context
                .INPUT_METHOD_SERVICE);
        // Keyboard height arrives in device pixels and is converted to Weex width-based pixels; a
        // hide always reports height 0.
        SoftKeyBoardListener.setListener((Activity) getContext(), new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                final Map<String, Object>  event = new HashMap<>(1);
                event.put("isShow", true);
                event.put("height", WXViewUtils.getWebPxByWidth(height));
                fireEvent("keyboard", event);
            }

            @Override
            public void keyBoardHide(int height) {
                final Map<String, Object>  event = new HashMap<>(1);
                event.put("isShow", false);
                event.put("height", 0);
                fireEvent("keyboard", event);
            }
        });

        editText.setOnTextMenuClick(new WXEditText.onTextMenuClick() {
            @Override
            public void onPaste() {
                // A paste inserts the clipboard text at the cursor through the same path as
                // setValue, so emoji tokens and mentions are rendered as spans. An empty clipboard
                // leaves the text as it is.
                String clipboardText = getClipboardText();
                if (!TextUtils.isEmpty(clipboardText)) setClipboardValue(clipboardText);
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            int mPreviousLength = 0;
            char tempChar;
            String tempText;

            // Saves the old text and length so that afterTextChanged can tell a single-character
            // deletion and recover the removed character.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tempText = s.toString();
                mPreviousLength = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 防止光标变化也会有回调函数,导致fire事件
                if (mBeforeText.equals(s.toString())) {
                    return;
                } else {
                    mBeforeText = s.toString();
                }

                // Uses this class's String overload, which wraps the text as "value" with a
                // timestamp.
                fireEvent("input", s.toString());
                // 动态修改高度
                Map<String, Object> styles = new HashMap<>(1);
                styles.clear();
                // Only two heights are reported: 72 for zero or one line and 125 for any larger
                // line count.
                if (editText.getLineCount() <= 1) {
                    styles.put("height", 72);
                } else {
                    styles.put("height", 125);
                }
                fireEvent("inputHeight", styles);
            }

            @Override
            public void afterTextChanged(Editable s) {

                // setText puts the cursor at 0, so a mid-text insertion needs its saved target.
                // Inserting ":smile:" (7 characters) with the cursor at 2 in "abcd" stores 9,
                // which lands just after the emoji.
                if (insertIndex != -1){
                    editText.setSelection(insertIndex);
                    insertIndex = -1;
                }

                // 光标在头部时，移到末尾
                if (insertIndex == -1 && editText.getSelectionStart() == 0) {
                    editText.setSelection(s == null ? 0 : s.length());
                }

                // A length one shorter means a one-character deletion. tempText is the text from
                // before the change, so the character at the new cursor position is the one just
                // removed. The longer cuts made below come back here and are left alone.
                if (mPreviousLength == s.length() + 1) {
                    tempChar = tempText.charAt(editText.getSelectionStart());
                    // 对自动进行删除Emoji处理

                    if (tempChar == ' ') {
                        String content = getInsertText(s.toString(), tempChar);
                        deleteAtSpan(content, editText.getSelectionStart());
                    }
                    // A deleted ':' that is not preceded by another ':' is treated as the end of
                    // an emoji. Backspacing "a:smile:" leaves "a:smile" with the cursor at 7, and
                    // the rebuilt match spans 1 to 8, so 1 to 7 is deleted and "a" remains.
                    if (tempChar == ':' && (s.toString().length() == 0 ||
                            editText.getSelectionStart() - 1 != -1 && s.toString().charAt(editText.getSelectionStart() - 1) != ':')) {
                        String content = getInsertText(s.toString(), tempChar);
                        deleteEmojiSpan(content, editText.getSelectionStart());
                    }
                } else {
                    // Each emoji is collapsed to one '&' before counting. With maxLen 5,
                    // "abc:smile:def" counts as "abc&def" (7), so deleteContent runs twice, each
                    // time removing one character or whole emoji before the cursor.
                    Matcher matcher = Pattern.compile(ChatEdittextView.EmojiRep).matcher(s);
                    String emoji = matcher.replaceAll("&");

                    //判断是否需要删除字数
                    int jumpLenth = emoji.length() - maxLen;

                    if(jumpLenth > 0){
                        for (int i = 0; i < jumpLenth; i++) {
                            deleteContent(editText.getText().toString());
                        }
                    }

                }
            }
        });

        frameLayout.addView(editText);

        return frameLayout;
    }

    /**
     * Posts to the window's decor view with a 10000 ms delay. It fetches the input method service
     * inside the runnable and skips showing when that is null, unlike showSoftKeyboard.
     */
    private void ShowKeyboard() {
        Window window = ((Activity)getContext()).getWindow();
        View decorView = window.getDecorView();
        decorView.postDelayed(new Runnable() {
                                  @Override
                                  public void run() {
                                      InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                      if (null != imm) {
                                          editText.requestFocus();
                                          imm.showSoftInput(editText, 0);
                                      }
                                  }
                              }
                , 10000);
    }

    private void updateEdittextStyles() {
        if (getStyles().size() > 0) {
            if (getStyles().containsKey("color")) {
                // A result of Integer.MIN_VALUE is treated as an unparseable color and leaves the
                // default color in place.
                int color = WXResourceUtils.getColor(String.valueOf(getStyles().get("color")));
                if (color != Integer.MIN_VALUE) editText.setTextColor(color);
            }
        }
    }

    @WXComponentProp(name = "maxLength")
    public void setMaxLength(int len) {
        // Stored even before the field exists; setValue and the text watcher enforce it, with each
        // emoji counting as one.
        maxLen = len;
    }

    @WXComponentProp(name = "maxLineNum")
    public void setMaxLines(int lines) {
        if (editText == null) {
            return;
        }
        editText.setMaxLines(lines);
    }

    @WXComponentProp(name = "selection")
    public void setSelection(int index){
        if (editText == null) {
            return;
        }
        editText.setSelection(index);
    }

    @WXComponentProp(name = "textColor")
    public void setTextColor(String textColor){
        if (editText != null && !TextUtils.isEmpty(textColor)) {
            // Color.parseColor throws IllegalArgumentException for strings it does not recognise,
            // and this setter does not catch it.
            editText.setTextColor(Color.parseColor(textColor));
        }
    }

    @WXComponentProp(name = "singleline")
    public void setSingleline(boolean singleline) {
        if (editText == null) {
            return;
        }
        editText.setSingleLine(singleline);
    }

    /**
     * Set the placeholder text for edittext when empty.
     * @param placeholder
     */
    @WXComponentProp(name = "placeholder")
    public void setPlaceholder(String placeholder) {
        if (editText == null) {
            return;
        }
        editText.setHint(placeholder);
    }

    /**
     * Show or hide the soft keyboard.
     * @param isShow
     */
    @WXComponentProp(name = "keyboardShow")
    public void setKeyboardShow(Boolean isShow) {
        if (editText == null) {
            return;
        }
        // Both branches only post delayed work on the host view, so the keyboard changes a few
        // milliseconds later, not during this call.
        if(isShow){
            showSoftKeyboard();
        }else {
            hideSoftKeyboard();
        }

    }

    /**
     * Set the color of the @ mention text.
     * @param atcolor
     */
    @WXComponentProp(name = "atTextColor")
    public void setAtColor(String atcolor) {
        if (editText == null) {
            return;
        }
        // Only text built by getSpannableString after this call gets the new color; spans already
        // in the field keep the old one.
        aiteColor = atcolor;
    }

    @WXComponentProp(name = "placeholderColor")
    public void setPlaceholderColor(String color) {
        if (editText == null || TextUtils.isEmpty(color)) {
            return;
        }
       editText.setHintTextColor(Color.parseColor(color));
    }

    /**
     * "disabled" is always consumed here, and any other key goes to WXComponent. A value that is
     * not a boolean, or a field not yet created, leaves the view unchanged. Focus, blur and click
     * listeners are installed only on enabling, and disabling does not remove them.
     */
    @Override
    protected boolean setProperty(String key, Object param) {
        if (TextUtils.equals(key, "disabled")) {
            if (WXUtils.getBoolean(param, null) == null) {
                return true;
            }
            Boolean isBool = WXUtils.getBoolean(param, null);
            if (isBool == null || editText == null) {
                return true;
            }
            if (isBool) {
                editText.setFocusable(false);
                editText.setFocusableInTouchMode(false);
                editText.setLongClickable(false);
            } else {
                editText.setFocusableInTouchMode(true);
                editText.setFocusable(true);
                editText.setLongClickable(true);
                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        Map<String, Object> event = new HashMap<>();
                        event.put("timeStamp", System.currentTimeMillis());
                        String eventType = hasFocus ? "focus" : "blur";
                        fireEvent(eventType, event);
                    }
                });

                editText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, Object> event = new HashMap<>();
                        event.put("timeStamp", System.currentTimeMillis());
                        fireEvent("click", event);
                    }
                });
            }
            return true;
        }
        return super.setProperty(key, param);
    }

    /**
     * A value equal to the current text does nothing and keeps any stored callback. An empty value
     * clears the field. Any other value is inserted at the cursor, not used as a replacement: with
     * "hi" and the cursor at 2, "yo" gives "hiyo".
     */
    @WXComponentProp(name = "value")
    public void setValue(String value) {
        if (editText == null) {
            return;
        }

        if(TextUtils.equals(editText.getText(), value)){
            return;
        }

        if (TextUtils.equals("",value)){
            editText.setText(value);
            editText.setSelection(0);
        }else{
            String text = getEmojiName(editText.getText().toString(), value);
            // getEmojiName returns this marker after it has already performed a delete, so there
            // is nothing left to set.
            if (TextUtils.equals("ISDelete",text)){
                return;
            }
            //限制输入的字数
            Matcher matcher = Pattern.compile(ChatEdittextView.EmojiRep).matcher(text);
            String emoji = matcher.replaceAll("&");

            // The same emoji-as-one-character count as the text watcher. A value over maxLen is
            // dropped without changing the text, and so is the cursor target it set.
            if(emoji.length() > maxLen){
                insertIndex = -1;
                return;
            }

            // The callback receives the new text before it is placed in the field.
            if(callback != null){

                callback.invoke(text);

                callback = null;
            }

            if(TextUtils.isEmpty(text)){
                fireEvent("input","");
            }

            // Setting the span text triggers the text watcher, which restores insertIndex or moves
            // the cursor to the end.
            editText.setText(getSpannableString(text));
        }
    }

    /**
     * Follows the same insertion path as setValue but without its equality and maxLen checks.
     * Pasting lengthens the text, so the watcher's over-length trimming still runs afterwards.
     */
    private void setClipboardValue(String value) {
        if (TextUtils.equals("",value)){
            editText.setText(value);
            editText.setSelection(0);
        }else{
            String text = getEmojiName(editText.getText().toString(), value);
            if (TextUtils.equals("ISDelete",text)){
                return;
            }

            if(callback != null){

                callback.invoke(text);

                callback = null;
            }

            if(TextUtils.isEmpty(text)){
                fireEvent("input","");
            }

            editText.setText(getSpannableString(text));
        }
    }

    private boolean deleteAtSpan(String text, int end) {
        boolean isDelete = false;
        Matcher matcher = Pattern.compile(aiteRep).matcher(text);
        while (matcher.find()) {
            if (end >= matcher.start() && end <= matcher.end()) {
                editText.getText().delete(matcher.start(), end);
                isDelete = true;
                break;
            }
        }
        return isDelete;
    }

    /**
     * Works like deleteAtSpan for emoji tokens. When no token contains end, it falls back to
     * removing the one character before end; a failure there, such as end being 0, is swallowed.
     */
    private void deleteEmojiSpan(String text, int end) {
        boolean isDelete = false;
        Matcher matcher = Pattern.compile(EmojiRep).matcher(text);
        while (matcher.find()) {
            if (end >= matcher.start() && end <= matcher.end()) {
                editText.getText().delete(matcher.start(), end);
                isDelete = true;
                break;
            }
        }

        if (!isDelete) {
            try {
                editText.getText().delete(end - 1, end);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the full new text, or the marker "ISDelete" when it deleted instead of inserting.
     * Inserting can also set insertIndex through getInsertText.
     */
    private String getEmojiName(String content, String value){
        try {

            // The value can be JSON with a "face_text" field. A face_text of "delete" deletes one
            // step before the cursor. Any other non-empty face_text is inserted, and a missing or
            // "null" face_text inserts the raw value. Plain text is inserted as it is, and so is
            // a value that does not parse as JSON; that failure is logged.
            if (value.contains("face_text") || value.contains("delete")) {
                JSONObject params = new JSONObject(value);
                String emoji = params.getString("face_text");
                if (!TextUtils.equals(emoji, "null") && !TextUtils.isEmpty(emoji)) {
                    if (TextUtils.equals(emoji, "delete")) {
                        deleteContent(content);
                        return "ISDelete";
                    } else {
                        return getInsertText(content, emoji);
                    }
                } else {
                    return getInsertText(content, value);
                }
            } else {
                return getInsertText(content, value);
            }

        } catch (Exception e) {
            Log.e("igold", "Exception:"+e.getMessage());
        }

        return getInsertText(content, value);
    }

    /**
     * The text that getEmojiName returns is discarded, so the field changes only for a "delete"
     * face_text, which also answers the callback. For any other value the callback stays stored.
     */
    @JSMethod(uiThread = true)
    public void setDeleteValue(String value, final JSCallback callback) {

        this.callback = callback;

        getEmojiName(editText.getText().toString(), value);

    }

    @JSMethod(uiThread = true)
    public void addEmojiValue(String value, final JSCallback callback) {
        this.callback = callback;

        // setValue answers the stored callback unless it returns early for equal, empty, delete or
        // over-length input.
        setValue(value);
    }

    /**
     * With the cursor at the end, the text is appended and insertIndex is left alone, because
     * afterTextChanged moves a 0 cursor to the end. Otherwise it inserts at the cursor and records
     * cursor plus inserted length, e.g. 2 + 7 = 9.
     */
    private String getInsertText(String content, String emojiText) {
        if (content.length() == editText.getSelectionStart()) {
            return content + emojiText;
        } else {
            insertIndex = editText.getSelectionStart()
                    + emojiText.length();

            StringBuilder builder = new StringBuilder(content);
            builder.insert(editText.getSelectionStart(), emojiText);
            return builder.toString();
        }
    }

    /**
     * Used only to rebuild the text as it was before a one-character deletion, so it records no
     * insertIndex.
     */
    private String getInsertText(String content, char emojiText) {
        StringBuilder builder = new StringBuilder(content);
        builder.insert(editText.getSelectionStart(), emojiText);
        return builder.toString();
    }

    /**
     * Acts like one backspace at the cursor. A ':' before it removes an emoji, a space removes the
     * mention that ends there or else the space itself, and any other character is removed on its
     * own. Each branch then answers a stored callback with the remaining text. With the cursor at
     * 0, nothing happens and the callback is kept.
     */
    private void deleteContent(String content) {
        if (editText.getSelectionStart() != 0) {
            String text = content.substring(editText.getSelectionStart() - 1, editText.getSelectionStart());
            if (TextUtils.equals(text, ":")) {
                deleteEmojiSpan(content, editText.getSelectionStart());

                if(callback != null){

                    callback.invoke(editText.getText().toString());

                    callback = null;
                }

            } else if (TextUtils.equals(text, " ")) {
                if (deleteAtSpan(content, editText.getSelectionStart() - 1)) {

                    if(callback != null){

                        callback.invoke(editText.getText().toString());

                        callback = null;
                    }

                } else {
                    editText.getText()
                            .delete(editText.getSelectionStart() - 1,
                                    editText.getSelectionStart());

                    if(callback != null){

                        callback.invoke(editText.getText().toString());

                        callback = null;
                    }

                }
            } else {
                editText.getText()
                        .delete(editText.getSelectionStart() - 1,
                                editText.getSelectionStart());

                if(callback != null){

                    callback.invoke(editText.getText().toString());

                    callback = null;
                }

            }
        }
    }

    public void fireEvent(String type, String event) {
        // A null type is ignored. The extra map carries the same value under attrs.value alongside
        // the event payload.
        if (null != type) {
            final Map<String, Object> listEvent = new HashMap<>(2);
            listEvent.put("value", event);
            listEvent.put("timeStamp", System.currentTimeMillis());

            Map<String, Object> extraValue = new HashMap<>();
            Map<String, Object> attrs = new HashMap<String, Object>();
            attrs.put("value", event);
            extraValue.put("attrs", attrs);

            WXSDKManager.getInstance().fireEvent(getInstanceId(), getRef(), type, listEvent,extraValue);
        }
    }

    public SpannableString getSpannableString(String name) {

        //为了支持{@xxx}@的文字,这里需要转义
        SpannableString spannableString = new SpannableString(name.replace("{@"," @").replace("}"," "));

        // 首先匹配emoji
        Matcher matcher = Pattern.compile(ChatEdittextView.EmojiRep).matcher(spannableString);

        while (matcher.find()) {
            String c = matcher.group();
            setTextViewImg(spannableString, EmotionData.getImgByName(c), matcher.start(), matcher.end());
        }

        // Mentions are colored after the emoji image spans are placed, on the same spannable.
        spannableString = setStrAite(spannableString);
        return spannableString;
    }

    private SpannableString setStrAite(SpannableString spannableString) {
        Matcher matcher = Pattern.compile(aiteRep).matcher(spannableString);
        while (matcher.find()) {
            // An aiteColor that Color.parseColor rejects throws here and stops the rebuild.
            setTextViewColor(spannableString, Color.parseColor(aiteColor), matcher.start(), matcher.end());
        }
        return spannableString;
    }

    /**
     * 设置文字颜色
     */
    private void setTextViewColor(SpannableString format, int color, int start, int end) {
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                color);
        // The inclusive end makes characters typed right after a mention take its color as well.
        format.setSpan(foregroundColorSpan, start, end,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

    }

    /**
     * Emoji drawables are drawn at a fixed 50 by 50 pixel size. If the resource cannot be loaded,
     * the exception is swallowed and the token stays plain text.
     */
    private void setTextViewImg(SpannableString format, int gifImgSource, int start, int end) {

        try {
            Drawable drawable = getContext().getResources().getDrawable(gifImgSource);
            if (drawable == null) {
                return;
            }
            drawable.setBounds(0, 0, 50, 50);
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            // Exclusive on both ends, so text typed next to an emoji is not covered by the image.
            format.setSpan(imageSpan, start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }catch (Exception e){

        }

    }

    /**
     * 软键盘弹框对象
     */
    private InputMethodManager mInputMethodManager;

    /**
     * 显示键盘
     */
    public boolean showSoftKeyboard() {
        // Returns false while there is no host view. Otherwise it returns true once the request is
        // posted, which is not a sign that the keyboard appeared. Focus is requested just before
        // the 100 ms-delayed show.
        if (getHostView() == null) {
            return false;
        }
        getHostView().postDelayed(WXThread.secure(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                mInputMethodManager.showSoftInput(editText,
                        InputMethodManager.SHOW_IMPLICIT);
            }
        }), 100L);
        return true;
    }

    /**
     * 隐藏键盘
     */
    public void hideSoftKeyboard() {
        // Uses the host view's window token after 16 ms and does nothing while no host view
        // exists.
        if (getHostView() != null) {
            getHostView().postDelayed(WXThread.secure(new Runnable() {
                @Override
                public void run() {
                    mInputMethodManager.hideSoftInputFromWindow(getHostView().getWindowToken(), 0);
                }
            }), 16L);
        }
    }

    /**
     * Reads only the first item of the primary clip, as plain text. A missing clip, a null item,
     * empty text or any exception all give "".
     */
    public String getClipboardText(){
        String value = "";
        try {
            ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData.Item item = cmb.getPrimaryClip().getItemAt(0);
            if (item == null) {
                return "";
            }
            CharSequence text = item.getText();

            if (text != null && text.length() > 0) {
                value = text.toString();
            }
        } catch (Exception e) {
        }
        return value;
    }
}
