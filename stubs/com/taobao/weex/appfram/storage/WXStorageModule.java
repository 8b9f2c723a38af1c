/*
 * Stand-in for the Weex SDK (no registry serves it): the "storage" module, keeping its items in the
 * SQLite database WXStorage of the application the engine was set up with.
 */
package com.taobao.weex.appfram.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.taobao.weex.WXEnvironment;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Only setItem can be called from JS here, whereas the Weex storage module also offers getItem,
 * removeItem, length and getAllKeys; getItemSync reads a value directly from Java.
 */
public class WXStorageModule extends WXModule {
    private static final String DATABASE_NAME = "WXStorage";
    private static final String TABLE = "default_wx_storage";
    private static Helper sHelper;

    private static final class Helper extends SQLiteOpenHelper {
        final Context context;

        Helper(Context context) {
            super(context, DATABASE_NAME, null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (key TEXT PRIMARY KEY, value TEXT NOT NULL, timestamp INTEGER NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static synchronized SQLiteDatabase database() {
        Context context = WXEnvironment.getApplication();
        if (sHelper == null || sHelper.context != context) {
            if (sHelper != null) {
                sHelper.close();
            }
            sHelper = new Helper(context);
        }
        return sHelper.getWritableDatabase();
    }

    @JSMethod(uiThread = false)
    public void setItem(String key, String value, JSCallback callback) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        values.put("timestamp", System.currentTimeMillis());
        // An empty key is stored here, unlike Weex, which rejects it as an invalid parameter; only
        // a null key or value gives failed.
        boolean ok = key != null && value != null
                && database().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
        if (callback != null) {
            Map<String, Object> result = new HashMap<>();
            result.put("result", ok ? "success" : "failed");
            result.put("data", "undefined");
            callback.invoke(result);
        }
    }

    /** {"result": "success", "data": value} for a stored key, null for another. */
    public Map<String, Object> getItemSync(String key) {
        Cursor cursor = database().query(TABLE, new String[]{"value"}, "key = ?", new String[]{key}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Map<String, Object> result = new HashMap<>();
            result.put("result", "success");
            result.put("data", cursor.getString(0));
            return result;
        } finally {
            cursor.close();
        }
    }
}
