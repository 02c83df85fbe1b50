/*
 * Stores chat messages in the msgrecord table and reads them back per app user. insertRecord
 * queues writes on a single-thread executor, while getMsgData and timeExistsInDb query
 * synchronously on the caller's thread through the same shared helper. A read made right after an
 * insert may therefore run before the row is written. Column names are the MessageRecord constant
 * names, used both when DBControl builds the table and in every query here.
 */
package com.lormevio.push.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lormevio.push.LormevioPushManager;
import com.lormevio.push.data.MessageData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class MessageControl extends DBControl {

	private static final String TAG = "MessageControl";
	private static final boolean DEBUG = LormevioPushManager.PUSH_DEBUG & true;

    private static MessageControl sInstance;

	/**
	 * Each constant's name() is its column name, so renaming one breaks access to tables already
	 * on devices unless an upgrade step migrates them.
	 */
	public enum MessageRecord {

            //************** connect with server ***************//
            _id, //index
            timemillis, //消息创建事件时间
            content, //消息内容
            viewType, //本地区分
            type,       //消息类型 0 系统通知 1 聊天消息
            servername, //客服名称
            serverHeaderImg, // 客服头像名称
            source,     //消息来源 0 系统通知 1 手机客户端 2 pc客户端 3 微信

            //************** Local record info *************//
            appUserId, //app用户标识 区分不同用户
            appSessionId, //app与客服对话
            userSessionId, // app与pc对话

            sessionId; // 会话标识

            static final String TABLE_NAME = "msgrecord";
    }

	protected MessageControl(Context context, Executor executor, SQLiteOpenHelper openHelper) {
		super(context,executor, openHelper);
	}

	/**
	 * Lazily builds the one instance with its own single-thread executor, so inserts run one at a
	 * time in the order submitted. The open helper comes from DbOpenHelper.getInstance and is the
	 * same one PushControl uses.
	 */
	public static MessageControl getInstance(Context context) {
        if(DEBUG) Log.d(TAG,"getInstance");
		if (sInstance == null) {
            if(DEBUG) Log.d(TAG,"getInstance is null");
            final ThreadFactory fact = Executors.defaultThreadFactory();
            Executor executor = Executors.newSingleThreadExecutor(fact);
            Context applicationContext = context.getApplicationContext();
			SQLiteOpenHelper openHelper = DbOpenHelper.getInstance
                    (applicationContext, DB_NAME, DB_VERSION, executor);
			sInstance = new MessageControl(applicationContext, executor, openHelper);
		}
        return sInstance;
	}

    /**
     * Copies eleven fields of the message into a row; nickname, servicerId, gjjPosition and
     * locCity are not stored, and SQLite assigns _id. The method returns before the insert runs,
     * and an insertOrThrow failure surfaces on the executor thread, not to the caller.
     */
    public void insertRecord(final MessageData messageData ){
        if (DEBUG) Log.d(TAG, "insertRecord");
        runTransactionAsync(new SQLiteTransaction() {

            @Override
            protected boolean performTransaction(SQLiteDatabase db) {
                ContentValues values = new ContentValues();
                values.put(MessageRecord.appSessionId.name(), messageData.getAppSessionId());
                values.put(MessageRecord.timemillis.name(), messageData.getTimemillis());
                values.put(MessageRecord.type.name(), messageData.getType());
                values.put(MessageRecord.source.name(), messageData.getSource()); //消息来源
                values.put(MessageRecord.appUserId.name(), messageData.getAppUserId()); //app用户标识
                values.put(MessageRecord.servername.name(), messageData.getServicername()); //客服名称
                values.put(MessageRecord.serverHeaderImg.name(), messageData.getServiceHeaderImg()); // 客服头像资源
                values.put(MessageRecord.content.name(), messageData.getContent()); //消息内容
                values.put(MessageRecord.userSessionId.name(), messageData.getUserSessionId()); // 用户与pc会话
                values.put(MessageRecord.sessionId.name(), messageData.getSessionId()); // 会话标识
                values.put(MessageRecord.viewType.name(), messageData.getViewType()); //本地区分
                if(DEBUG) Log.d(TAG,"insert data:"+messageData.toString());
                db.insertOrThrow(MessageRecord.TABLE_NAME, null, values);
                return true;
            }
        });

    }

    /**
     * Returns every row whose appUserId equals the argument, in no set order, each built into a
     * new MessageData; no match gives an empty list, never null. Only nine columns are copied
     * back, so type and userSessionId come out at their defaults even though insertRecord stores
     * them.
     */
    public List<MessageData> getMsgData(String appUserId) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        List<MessageData> list = new ArrayList<MessageData>();

        long start = System.currentTimeMillis();
        Cursor cursor = db.query(MessageRecord.TABLE_NAME, null, MessageRecord.appUserId + " =? ", new String[] {appUserId},
                null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    MessageData msgData = new MessageData();
                    msgData.setViewType(cursor.getInt(cursor.getColumnIndex(MessageRecord.viewType.name())));
                    msgData.setAppSessionId(cursor.getString(cursor.getColumnIndex(MessageRecord.appSessionId.name())));
                    msgData.setTimemillis(cursor.getLong(cursor.getColumnIndex(MessageRecord.timemillis.name())));
                    msgData.setContent(cursor.getString(cursor.getColumnIndex(MessageRecord.content.name())));
                    msgData.setServicername(cursor.getString(cursor.getColumnIndex(MessageRecord.servername.name())));
                    msgData.setServiceHeaderImg(cursor.getString(cursor.getColumnIndex(MessageRecord.serverHeaderImg.name())));
                    msgData.setSessionId(cursor.getString(cursor.getColumnIndex(MessageRecord.sessionId.name())));
                    msgData.setAppUserId(cursor.getString(cursor.getColumnIndex(MessageRecord.appUserId.name())));
                    msgData.setSource(cursor.getInt(cursor.getColumnIndex(MessageRecord.source.name())));

                    list.add(msgData);
                    if(DEBUG) Log.i(TAG,msgData.toString());
                } while (cursor.moveToNext());
            } else {
                if(DEBUG) Log.v(TAG,"read banner data null");
            }
            cursor.close();
        }

        if(DEBUG) Log.e(TAG,"read db banner data cost " + (System.currentTimeMillis() - start) + "ms");
        return list;
    }

    /**
     * Margin subtracted from a message's timemillis before comparing, in the same unit as that
     * field.
     */
    private static final long TIME_INTERVAL = 300L;
    /*
     * 是否存在时间晚于 (消息时间 - TIME_INTERVAL) 的记录
     */
    public boolean timeExistsInDb(final MessageData messageData) {
        boolean exists = false;
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // Matches rows from any user, because no appUserId filter is applied. For example, a
        // message at 10000 binds 9700, so a stored row at 9701 makes the result true and one at
        // exactly 9700 does not. The bound text is compared as a number because the column is
        // declared INTEGER.
        String selection = MessageRecord.timemillis.name() + " > ?";
        String[] selectionArgs = new String[]{messageData.getTimemillis() - TIME_INTERVAL + ""};
        Cursor cursor = db.query(MessageRecord.TABLE_NAME, null,
                selection, selectionArgs, null, null, null);
        // Only the row count matters, and the cursor is closed on both paths before returning.
        if (cursor != null && cursor.getCount() > 0) {
            if(DEBUG) Log.d(TAG, "timeline count: " + cursor.getCount());
            exists = true;
        } else {
            Log.i(TAG, "timeline empty.");
        }
        if (cursor != null) {
            cursor.close();
        }
        return exists;
    }
}
