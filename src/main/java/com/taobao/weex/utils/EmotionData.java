package com.taobao.weex.utils;

import com.taobao.weex.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The emoji that the chat input shows as images, by their ":name:" token.
 */
public class EmotionData {
    /**
     * Keys include the colons, so a lookup needs the whole token, such as ":smile:".
     */
    private static final Map<String, Integer> EMOJI = new HashMap<>();

    static {
        EMOJI.put(":smile:", R.drawable.emoji_smile);
        EMOJI.put(":cry:", R.drawable.emoji_cry);
        EMOJI.put(":angry:", R.drawable.emoji_angry);
    }

    /** The drawable of the token, or 0 for a token that is no emoji. */
    public static int getImgByName(String name) {
        // A missing token, or a null one, finds no entry and yields 0.
        Integer id = EMOJI.get(name);
        return id == null ? 0 : id;
    }
}
