/*
 * Base for the SQLite controllers: it holds the open helper and executor a subclass passes in,
 * runs write work off the caller's thread through runTransactionAsync, and defines the one
 * database file with its two tables. DbOpenHelper is a process-wide singleton, so every controller
 * built through it shares the same connection. onCreate builds both tables on a fresh install, and
 * onUpgrade adds the message table for databases at version 2 or older.
 */
package com.lormevio.push.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lormevio.push.LormevioPushManager;

import java.io.Closeable;
import java.util.concurrent.Executor;

public abstract class DBControl implements Closeable {

    private static final String TAG = "DBControl";
    private static final boolean DEBUG = LormevioPushManager.PUSH_DEBUG & true;

	public static final String DB_NAME = "LormeVioPush.db";
	public static final int DB_VERSION = 3;
    /**
     * Because this is static, it holds whichever context the most recently built controller passed
     * in; both getInstance methods pass the application context.
     */
    protected static Context mContext;

    protected final SQLiteOpenHelper mOpenHelper;
    protected final Executor mExecutor;

	protected DBControl(Context context, Executor executor, SQLiteOpenHelper openHelper) {
        mContext = context;
        mExecutor = executor;
        mOpenHelper = openHelper;
	}

    /**
     * Queues the transaction on the subclass's executor and returns at once. The writable database
     * is opened on that worker thread, not the caller's, so any open or upgrade cost and any
     * exception from the transaction land there.
     */
    protected void runTransactionAsync(final SQLiteTransaction transaction) {
        mExecutor.execute(new Runnable() {

            @Override
            public void run() {
                transaction.run(mOpenHelper.getWritableDatabase());
            }
        });
    }

    /**
     * Closes the shared helper, which also closes the database for any other controller using it;
     * a later getReadableDatabase or getWritableDatabase call reopens it.
     */
    @Override
    public void close() {
        mOpenHelper.close();
    }

    static public final class DbOpenHelper extends SQLiteOpenHelper{

        private String mPath;

        private DbOpenHelper(Context context, String dbName, int dbVersion, Executor executor) {
            super(context, dbName, null, dbVersion);
        }

        private static DbOpenHelper mDbOpenHelper = null;

        /**
         * Lazily creates the single helper. The first caller's context, name and version are the
         * ones used, and later calls return that helper whatever they pass.
         */
        public static DbOpenHelper getInstance(Context context, String dbName, int dbVersion, Executor executor){
            if (mDbOpenHelper == null){
                if(DEBUG) Log.d(TAG,"mDbOpenHelper");
                mDbOpenHelper = new DbOpenHelper(context, dbName, dbVersion, executor);
            }
            return mDbOpenHelper;
        }


        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            mPath = db.getPath();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            if(DEBUG) Log.d(TAG,"onCreate");
            long t1 = System.currentTimeMillis();
            createPushTable(db);
            createMessageTable(db);
            long dt = System.currentTimeMillis() - t1;
            if(DEBUG) Log.v(TAG,"time cost:"+dt);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if(DEBUG) Log.v(TAG, "update");
            // Applies each step from oldVersion up to newVersion in turn, and step 2 is the one
            // that adds the message table. For example, upgrading 1 to 3 runs i=1 (nothing) then
            // i=2 (create message table), while upgrading 2 to 3 runs only i=2.
            for(int i = oldVersion; i < newVersion; i++){
                switch (i){
                    case 2:
                        createMessageTable(db);
                        break;
                }
            }
        }
    }

    /**
     * Column names come from the PushRecord enum constants, so renaming a constant changes the
     * schema; declaring _id as INTEGER PRIMARY KEY lets SQLite assign it when an insert leaves it
     * out.
     */
    static private void createPushTable(SQLiteDatabase db){
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append(PushControl.PushRecord.TABLE_NAME);
        sb.append("(");
        sb.append(PushControl.PushRecord._id+" INTEGER PRIMARY KEY,");
        sb.append(PushControl.PushRecord.desc + " TEXT,");
        sb.append(PushControl.PushRecord.title + "  TEXT,");
        sb.append(PushControl.PushRecord.time + "  LONG,");
        sb.append(PushControl.PushRecord.type + "  INTEGER,");
        sb.append(PushControl.PushRecord.target + "  TEXT,");
        sb.append(PushControl.PushRecord.pushid + "  INTEGER");

        sb.append(")");
        db.execSQL(sb.toString());
    }

    static private void createMessageTable(SQLiteDatabase db){
        if(DEBUG) Log.i(TAG, "create message table.");
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append(MessageControl.MessageRecord.TABLE_NAME);
        sb.append("(");
        sb.append(MessageControl.MessageRecord._id+" INTEGER PRIMARY KEY,");
        sb.append(MessageControl.MessageRecord.appSessionId + " TEXT,");
        sb.append(MessageControl.MessageRecord.appUserId + "  TEXT,");
        sb.append(MessageControl.MessageRecord.content + "  TEXT,");
        sb.append(MessageControl.MessageRecord.serverHeaderImg + "  INTEGER,");
        sb.append(MessageControl.MessageRecord.servername + "  TEXT,");
        sb.append(MessageControl.MessageRecord.sessionId + "  TEXT,");
        sb.append(MessageControl.MessageRecord.source + "  INTEGER,");
        sb.append(MessageControl.MessageRecord.viewType  + "  INTEGER,");
        sb.append(MessageControl.MessageRecord.userSessionId + "  TEXT,");
        sb.append(MessageControl.MessageRecord.timemillis + "  INTEGER,");
        sb.append(MessageControl.MessageRecord.type + "  INTEGER");
        sb.append(")");
        db.execSQL(sb.toString());
    }

}
