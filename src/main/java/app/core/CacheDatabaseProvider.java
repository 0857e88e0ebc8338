// The SQLite database that a MediaCache keeps its index of spans and content lengths in.
package app.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class CacheDatabaseProvider extends SQLiteOpenHelper {
    public CacheDatabaseProvider(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One row per stored file, since the file path is the primary key; cache_key and position
        // say which bytes of which resource the file holds, and last_touch orders spans for
        // eviction.
        db.execSQL("CREATE TABLE IF NOT EXISTS cache_spans (file TEXT PRIMARY KEY, cache_key TEXT NOT NULL, position INTEGER NOT NULL, length INTEGER NOT NULL, last_touch INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS cache_lengths (cache_key TEXT PRIMARY KEY, length INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops both tables and recreates them empty, so every span and content length
        // is forgotten; nothing here deletes the span files themselves.
        db.execSQL("DROP TABLE IF EXISTS cache_spans");
        db.execSQL("DROP TABLE IF EXISTS cache_lengths");
        onCreate(db);
    }
}
