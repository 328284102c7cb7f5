/*
 * Opens the app's SQLite database, shipped as an asset, through SQLiteAssetHelper at the version
 * given by DATABASE_VERSION.
 */
package com.torlano.torlano;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class TorlanoDatabase extends SQLiteAssetHelper {

    private static final int DATABASE_VERSION = 4;

    public TorlanoDatabase(Context context) {
    	super(context, WebServicesConfig.DATABASE_NAME, null, DATABASE_VERSION);
    }
}
