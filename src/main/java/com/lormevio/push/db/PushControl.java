/*
 * Records received push notifications in the pushrecord table and answers whether a push id was
 * already stored. getInstance builds one instance that gets its own single-thread executor for
 * inserts and the shared helper from DbOpenHelper. existsInDb reads synchronously, so it does not
 * see a push that insertRecord has queued but not yet written.
 */
package com.lormevio.push.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lormevio.push.LormevioPushManager;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class PushControl extends DBControl {

	private static final String TAG = "PushControl";
	private static final boolean DEBUG = LormevioPushManager.PUSH_DEBUG & true;

    private static PushControl sInstance;

	/**
	 * Each constant name doubles as a column name in the pushrecord table that DBControl creates.
	 */
	public enum PushRecord {

            _id,
            title,
            desc,
            time,
            target,
            type,
            pushid;

            static final String TABLE_NAME = "pushrecord";
    }

	public PushControl(Context context, Executor executor, SQLiteOpenHelper openHelper) {
		super(context,executor, openHelper);
	}

	public static PushControl getInstance(Context context) {
        if(DEBUG) Log.d(TAG,"getInstance");
		if (sInstance == null) {
            if(DEBUG) Log.d(TAG,"getInstance is null");
            final ThreadFactory fact = Executors.defaultThreadFactory();
            // This executor is separate from MessageControl's, so push inserts and message inserts
            // are not ordered against each other.
            Executor executor = Executors.newSingleThreadExecutor(fact);
            Context applicationContext = context.getApplicationContext();
			SQLiteOpenHelper openHelper = DbOpenHelper.getInstance
                    (applicationContext, DB_NAME, DB_VERSION, executor);
			sInstance = new PushControl(applicationContext, executor, openHelper);
		}
        return sInstance;
	}

    /**
     * Queues the insert. The time column is taken from System.currentTimeMillis on the executor
     * thread when the row is written, not from the record, and SQLite assigns _id.
     */
    public void insertRecord(final com.lormevio.push.data.PushRecord pushrecord){
        if (DEBUG) Log.d(TAG, "insertRecord");
        runTransactionAsync(new SQLiteTransaction() {

            @Override
            protected boolean performTransaction(SQLiteDatabase db) {
                ContentValues values = new ContentValues();
                values.put(PushRecord.title.name(), pushrecord.getTitle());
                values.put(PushRecord.desc.name(), pushrecord.getDesc());
                values.put(PushRecord.type.name(), pushrecord.getType());
                values.put(PushRecord.time.name(), System.currentTimeMillis());
                values.put(PushRecord.target.name(), pushrecord.getTarget());
                values.put(PushRecord.pushid.name(), pushrecord.getPushid());
                if(DEBUG) Log.d(TAG,"insert data:"+pushrecord.toString());
                db.insertOrThrow(PushRecord.TABLE_NAME, null, values);
                return true;
            }
        });
    }

    /**
     * Counts rows whose pushid equals the record's id, bound as text by string concatenation. Any
     * matching row, including duplicates, makes the result true, and the cursor is closed before
     * returning.
     */
    public boolean existsInDb(final com.lormevio.push.data.PushRecord pushRecord) {
        boolean exists = false;
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        String selection = PushRecord.pushid.name() + "=?";
        String[] selectionArgs = new String[]{pushRecord.getPushid() + ""};
        Cursor cursor = db.query(PushRecord.TABLE_NAME, null,
                selection, selectionArgs, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            if (DEBUG) Log.d(TAG, "record table count: " + cursor.getCount());
            exists = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return exists;
    }
}
