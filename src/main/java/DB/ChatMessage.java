/*
 * Stores, reads, updates and deletes chat messages in the CHATMESSAGE table, mapping rows to and
 * from Model.ChatMessage, with picture, voice and video read through a blob helper. Each method
 * builds its own DB_Helper from the shared context, opens the database for one operation and
 * closes it in finally. Rows are found by three different keys: the sender and receiver pair,
 * IDENTITY for single reads and updates, and ID for single deletes. Reads map every column through
 * Tools_2 helpers and parse CREATE_TIME with the same yyyy-MM-dd HH:mm:ss pattern used to write
 * it. Failures come back as -1 for writes and null for reads, and several methods also log them
 * under the TENANT tag.
 */
package DB;

import Common.Tools_2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天记录
 */
public class ChatMessage {
    /**
     * Only state the class keeps; each method builds a new DB_Helper from it, so it must be set
     * before any call.
     */
    public Context context;

    /**
     * 构造函数
     */
    public ChatMessage(Context context) {
        this.context = context;
    }

    /**
     * 新增聊天消息
     */
    public long InsertChatMessage(Model.ChatMessage chatMessage) {
        SQLiteDatabase db = null;
        DB_Helper dal = new DB_Helper(context);
        try {
            db = dal.getWritableDatabase();
            ContentValues cv = new ContentValues();
            // ID is not set here, so the new row gets whatever the table definition gives it;
            // IDENTITY is the caller's key that Get(int) and UpdateChatMessage later look up.
            cv.put("SENDER_ID", chatMessage.senderId);
            cv.put("IDENTITY", chatMessage.identity);
            cv.put("RECEIVER_ID", chatMessage.receiverId);
            cv.put("MESSAGE_TYPE", chatMessage.messageType);
            cv.put("CONTENT_TYPE", chatMessage.contentType);
            cv.put("SEND_STATUS", chatMessage.sendStatus);
            cv.put("TEXT_CONTENT", chatMessage.text);
            cv.put("PICTURE", chatMessage.picture);
            cv.put("VOICE", chatMessage.voice);
            cv.put("VIDEO", chatMessage.video);
            cv.put("SESSIONID", chatMessage.sessionId);
            cv.put("SESSION_TYPE", chatMessage.sessionType);
            // Same pattern the read methods parse with; changing one side breaks the round trip of
            // createTime.
            cv.put("CREATE_TIME", Tools_2.getStringDate(chatMessage.createTime, "yyyy-MM-dd HH:mm:ss"));
            // Row ID from SQLite's insert, which is -1 when the row is not inserted, matching the
            // -1 from the catch.
            return db.insert("CHATMESSAGE", null, cv);
        } catch (Exception ex) {
            Log.d("TENANT",ex.getMessage());
            return -1;
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * 根据发送者ID和接收者ID，查询消息
     */
    public List<Model.ChatMessage> Get(String senderId, String receiverId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<Model.ChatMessage> lst = new ArrayList<Model.ChatMessage>();
        try {
            DB_Helper dal = new DB_Helper(context);
            db = dal.getReadableDatabase();
            // The four arguments fill the placeholders in order, so both directions of a
            // conversation match: Get("A", "B") returns messages A sent to B and messages B sent
            // to A, ordered by SESSIONID ascending rather than by time.
            cursor = db.query("CHATMESSAGE", null, "(SENDER_ID = ? and RECEIVER_ID = ?) or(SENDER_ID = ? and RECEIVER_ID = ?)", new String[]{senderId, receiverId, receiverId, senderId}, null, null, "SESSIONID ASC");
            while (cursor.moveToNext()) {
                Model.ChatMessage chatMessage = new Model.ChatMessage();
                // Each column is fetched by name, so the order of columns in the table does not
                // affect the mapping.
                chatMessage.id = Tools_2.getIntegerCursor(cursor, "ID");
                chatMessage.identity = Tools_2.getStringCursor(cursor, "IDENTITY");
                chatMessage.senderId = Tools_2.getStringCursor(cursor, "SENDER_ID");
                chatMessage.receiverId = Tools_2.getStringCursor(cursor, "RECEIVER_ID");
                chatMessage.messageType = Tools_2.getIntegerCursor(cursor, "MESSAGE_TYPE");
                chatMessage.contentType = Tools_2.getIntegerCursor(cursor, "CONTENT_TYPE");
                chatMessage.sendStatus = Tools_2.getIntegerCursor(cursor, "SEND_STATUS");
                chatMessage.text = Tools_2.getStringCursor(cursor, "TEXT_CONTENT");
                chatMessage.picture = Tools_2.getBlobCursor(cursor, "PICTURE");
                chatMessage.voice = Tools_2.getBlobCursor(cursor, "VOICE");
                chatMessage.video = Tools_2.getBlobCursor(cursor, "VIDEO");
                chatMessage.sessionId = Tools_2.getIntegerCursor(cursor, "SESSIONID");
                chatMessage.sessionType = Tools_2.getIntegerCursor(cursor, "SESSION_TYPE");
                chatMessage.createTime = Tools_2.PraseDate(Tools_2.getStringCursor(cursor, "CREATE_TIME"), "yyyy-MM-dd HH:mm:ss");
                lst.add(chatMessage);
            }
        } catch (Exception ex) {
            Log.e("TENANT", "ChatMessage Get error:" + ex.getMessage());
            // null signals failure; a pair with no messages gives an empty list instead.
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return lst;
    }

    /**
     * 获取全部聊天消息
     */
    public List<Model.ChatMessage> Get() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<Model.ChatMessage> lst = new ArrayList<Model.ChatMessage>();
        try {
            DB_Helper dal = new DB_Helper(context);
            db = dal.getReadableDatabase();
            // No where clause, so every message in the table is returned, ordered by SESSIONID
            // ascending.
            cursor = db.query("CHATMESSAGE", null, null, null, null, null, "SESSIONID ASC");
            while (cursor.moveToNext()) {
                Model.ChatMessage chatMessage = new Model.ChatMessage();
                chatMessage.id = Tools_2.getIntegerCursor(cursor, "ID");
                chatMessage.identity = Tools_2.getStringCursor(cursor, "IDENTITY");
                chatMessage.senderId = Tools_2.getStringCursor(cursor, "SENDER_ID");
                chatMessage.receiverId = Tools_2.getStringCursor(cursor, "RECEIVER_ID");
                chatMessage.messageType = Tools_2.getIntegerCursor(cursor, "MESSAGE_TYPE");
                chatMessage.contentType = Tools_2.getIntegerCursor(cursor, "CONTENT_TYPE");
                chatMessage.sendStatus = Tools_2.getIntegerCursor(cursor, "SEND_STATUS");
                chatMessage.text = Tools_2.getStringCursor(cursor, "TEXT_CONTENT");
                chatMessage.picture = Tools_2.getBlobCursor(cursor, "PICTURE");
                chatMessage.voice = Tools_2.getBlobCursor(cursor, "VOICE");
                chatMessage.video = Tools_2.getBlobCursor(cursor, "VIDEO");
                chatMessage.sessionId = Tools_2.getIntegerCursor(cursor, "SESSIONID");
                chatMessage.sessionType = Tools_2.getIntegerCursor(cursor, "SESSION_TYPE");
                chatMessage.createTime = Tools_2.PraseDate(Tools_2.getStringCursor(cursor, "CREATE_TIME"), "yyyy-MM-dd HH:mm:ss");
                lst.add(chatMessage);
            }
        } catch (Exception ex) {
            Log.e("TENANT", "ChatMessage Get error:" + ex.getMessage());
            // As above, null means failure and an empty table gives an empty list.
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return lst;
    }

    /**
     * 根据identity，获取某一条聊天消息
     */
    public Model.ChatMessage Get(int identity) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        Model.ChatMessage chatMessage = new Model.ChatMessage();
        try {
            DB_Helper dal = new DB_Helper(context);
            db = dal.getReadableDatabase();
            // The int identity is concatenated into the where clause, while UpdateChatMessage
            // binds the string field identity, so the two lookups must agree on the stored value.
            cursor = db.query("CHATMESSAGE", null, "IDENTITY = " + identity, null, null, null, null);
            while (cursor.moveToNext()) {
                chatMessage.id = Tools_2.getIntegerCursor(cursor, "ID");
                chatMessage.identity = Tools_2.getStringCursor(cursor, "IDENTITY");
                chatMessage.senderId = Tools_2.getStringCursor(cursor, "SENDER_ID");
                chatMessage.receiverId = Tools_2.getStringCursor(cursor, "RECEIVER_ID");
                chatMessage.messageType = Tools_2.getIntegerCursor(cursor, "MESSAGE_TYPE");
                chatMessage.contentType = Tools_2.getIntegerCursor(cursor, "CONTENT_TYPE");
                chatMessage.sendStatus = Tools_2.getIntegerCursor(cursor, "SEND_STATUS");
                chatMessage.text = Tools_2.getStringCursor(cursor, "TEXT_CONTENT");
                chatMessage.picture = Tools_2.getBlobCursor(cursor, "PICTURE");
                chatMessage.voice = Tools_2.getBlobCursor(cursor, "VOICE");
                chatMessage.video = Tools_2.getBlobCursor(cursor, "VIDEO");
                chatMessage.sessionId = Tools_2.getIntegerCursor(cursor, "SESSIONID");
                chatMessage.sessionType = Tools_2.getIntegerCursor(cursor, "SESSION_TYPE");
                chatMessage.createTime = Tools_2.PraseDate(Tools_2.getStringCursor(cursor, "CREATE_TIME"), "yyyy-MM-dd HH:mm:ss");
                // Only the first match is returned; finally still closes the cursor and database
                // after the fields are copied.
                return chatMessage;
            }
        } catch (Exception ex) {
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        // Reached when no row matches, so null means either no match or a failure.
        return null;
    }

    /**
     * 更新聊天记录
     */
    public int UpdateChatMessage(Model.ChatMessage chatMessage) {
        SQLiteDatabase db = null;
        DB_Helper dal;
        try {
            dal = new DB_Helper(context);
            db = dal.getWritableDatabase();
            String where = "IDENTITY = ?";
            // Rows are matched by IDENTITY, and IDENTITY is written back with the same value, so
            // the key itself never changes here.
            String[] whereValue = {chatMessage.identity};
            ContentValues cv = new ContentValues();
            cv.put("SENDER_ID", chatMessage.senderId);
            cv.put("IDENTITY", chatMessage.identity);
            cv.put("RECEIVER_ID", chatMessage.receiverId);
            cv.put("MESSAGE_TYPE", chatMessage.messageType);
            cv.put("CONTENT_TYPE", chatMessage.contentType);
            cv.put("SEND_STATUS", chatMessage.sendStatus);
            cv.put("TEXT_CONTENT", chatMessage.text);
            cv.put("PICTURE", chatMessage.picture);
            cv.put("VOICE", chatMessage.voice);
            cv.put("VIDEO", chatMessage.video);
            cv.put("SESSIONID", chatMessage.sessionId);
            cv.put("SESSION_TYPE", chatMessage.sessionType);
            cv.put("CREATE_TIME", Tools_2.getStringDate(chatMessage.createTime, "yyyy-MM-dd HH:mm:ss"));
            // Number of rows changed, which is 0 when no row has that identity; -1 comes only from
            // the catch.
            return db.update("CHATMESSAGE", cv, where, whereValue);
        } catch (Exception ex) {
            return -1;
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * 删除全部聊天记录
     */
    public void DeleteChatMessage() {
        SQLiteDatabase db = null;
        DB_Helper dal;
        try {
            dal = new DB_Helper(context);
            db = dal.getWritableDatabase();
            // A null where clause clears the whole table; a failure is only logged.
            db.delete("CHATMESSAGE", null, null);
        } catch (Exception e) {
            Log.e("TENANT", "ChatMessage delete error:" + e.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * 删除某条聊天记录
     */
    public void DeleteChatMessage(int id) {
        SQLiteDatabase db = null;
        DB_Helper dal;
        try {
            dal = new DB_Helper(context);
            // Deletes by the ID column, not IDENTITY, so the caller needs the id that the Get
            // methods fill from ID.
            String where = "ID = ?";
            String[] whereValue = {id + ""};
            db = dal.getWritableDatabase();
            // Nothing is returned, so a missing id and a logged failure look the same to the
            // caller.
            db.delete("CHATMESSAGE", where, whereValue);
        } catch (Exception e) {
            Log.e("TENANT", "ChatMessage delete error:" + e.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }
}
