package app.notice.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.notify.NoticeInfo;

/**
 * The notices kept on the device. A notice is stored once per plan status (sent, or planned to be
 * sent); its images, replies, recipient names, extra settings and issuing places are kept as JSON
 * strings.
 */
public class NoticeDataSource extends SQLiteOpenHelper {

    public static final String TABLE = "notice";

    private static NoticeDataSource instance;

    public static synchronized NoticeDataSource getInstance(Context context) {
        if (instance == null) {
            instance = new NoticeDataSource(context.getApplicationContext());
        }
        return instance;
    }

    private NoticeDataSource(Context context) {
        super(context, "notice.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER NOT NULL, plan_status INTEGER NOT NULL,"
                + " title TEXT, content TEXT, isread INTEGER, img_str TEXT, reply_str TEXT,"
                + " to_name_str TEXT, extend_param_str TEXT, issuing_array_str TEXT, PRIMARY KEY (id, plan_status))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The stored notice with this id and plan status, its JSON columns left as strings; null when
     * there is none.
     */
    public NoticeInfo getNotice(int inform, int planStatus) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, "id = ? AND plan_status = ?",
                new String[]{String.valueOf(inform), String.valueOf(planStatus)}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            NoticeInfo notice = new NoticeInfo();
            notice.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
            notice.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
            notice.setContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
            notice.setIsread(cursor.getInt(cursor.getColumnIndexOrThrow("isread")));
            notice.setImgStr(cursor.getString(cursor.getColumnIndexOrThrow("img_str")));
            notice.setReplyStr(cursor.getString(cursor.getColumnIndexOrThrow("reply_str")));
            notice.setToNameStr(cursor.getString(cursor.getColumnIndexOrThrow("to_name_str")));
            notice.setExtendParamStr(cursor.getString(cursor.getColumnIndexOrThrow("extend_param_str")));
            notice.setIssuingArrayStr(cursor.getString(cursor.getColumnIndexOrThrow("issuing_array_str")));
            return notice;
        }
    }
}
