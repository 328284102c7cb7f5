/*
 * Lazily builds one shared TorlanoDatabase and one DaoMaster over its writable database, then
 * returns a new DaoSession on every getDatabaseSession call. The Context matters only on the first
 * call.
 */
package com.torlano.torlano;

import android.content.Context;

public class DatabaseManager {
    private static TorlanoDatabase _db = null;
    private static DaoMaster _ms = null;
    private static DaoSession _ss = null;

    public static TorlanoDatabase getDB(Context ctx) {
        if( _db == null ) {
            _db =  new TorlanoDatabase(ctx);
        }
        return _db;
    }
    public static DaoSession getDatabaseSession(Context ctx) {
        TorlanoDatabase db = getDB(ctx);
        if( _ms == null ) {
            _ms =  new DaoMaster(db.getWritableDatabase());
        }
        _ss = _ms.newSession();
        return _ss;
    }
}
