/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: DbUtils, written from its one
 * use in this tree (TestDbUtilsActivity), DbUtils.create(context, dir, name), which opens the SQLite
 * database file dir + name, creating the folder and the file when they are missing.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class DbUtils {

    private final SQLiteDatabase database;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * 打开（不存在时创建）dbDir 目录下名为 dbName 的数据库
     */
    public static DbUtils create(Context context, String dbDir, String dbName) {
        File dir = new File(dbDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new DbUtils(SQLiteDatabase.openOrCreateDatabase(new File(dir, dbName), null));
    }
}
