package com.lormevio.push.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * One unit of database work run inside a transaction: the changes are committed only when
 * performTransaction returns true, and rolled back when it returns false or throws.
 */
public abstract class SQLiteTransaction {

    /**
     * Does the work on db; return true to commit it.
     */
    protected abstract boolean performTransaction(SQLiteDatabase db);

    /**
     * Runs performTransaction between beginTransaction and endTransaction.
     *
     * @return true if the work was committed
     */
    public boolean run(SQLiteDatabase db) {
        boolean success = false;
        db.beginTransaction();
        try {
            success = performTransaction(db);
            if (success) {
                db.setTransactionSuccessful();
            }
        } finally {
            db.endTransaction();
        }
        return success;
    }
}
