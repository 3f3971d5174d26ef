/*
 * Opens the SQLite file mst.db, which holds one table mapping an item code (hinban, the primary
 * key) to its name, and creates that table the first time the file is opened; onUpgrade does
 * nothing.
 */
package jp.norroza.printlabelv2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    // データベースバージョン
    private static final int DATABASE_VERSIO = 1;

    // データベースファイル名
    private static final String DATABASE_NAME = "mst.db";

    /* SQL文 テーブル新規作成用 */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE mst (" +
                    "hinban " + " TEXT PRIMARY KEY," +
                    "hinname TEXT)";

    public DatabaseHelper(Context context) {
        // No cursor factory is passed, so the default is used; onUpgrade runs only after this
        // version number is raised, and since it is empty the existing table would stay unchanged.
        super(context, DATABASE_NAME, null, DATABASE_VERSIO);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet; because hinban is the primary key,
        // each code can be stored once.
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    // アップグレード
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
