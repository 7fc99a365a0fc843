/*
 * Builds the app's SQLite schema through Android's SQLiteOpenHelper. onCreate funnels into
 * onUpgrade from version 0, whose loop runs one step per version crossed, so a fresh install and
 * an upgrade share one table-creation path. init opens and closes a writable database once so the
 * tables exist before other code queries them.
 */
package club.elnovia.hxclub.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.Serializable;

/**
 * 数据库创建
 */
public class HXSQLite extends SQLiteOpenHelper implements Serializable {
    private static final String DATABASE_NAME = "HXSQLite.db";
    /**
     * Raising this to 2 would make an existing install run onUpgrade(db, 1, 2), which executes
     * only case 1, so each new step goes under the case numbered one below its version.
     */
    private static final int DATABASE_VERSION = 1;

    public HXSQLite(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * 第一次创建（安装）数据库时调用。我们可以将数据库表的创建放在这里。
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Old version 0 makes the loop run every case below DATABASE_VERSION, which today is only
        // case 0.
        onUpgrade(db, 0, DATABASE_VERSION);
    }

    /**
     * 数据库需要升级的时候调用此方法，依次执行每个版本的建表操作。
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each pass moves the schema from version to version + 1; when oldVersion is not below
        // newVersion the loop does nothing.
        for (int version = oldVersion; version < newVersion; ++version) {
            switch (version) {
                case 0: // 第一版建表
                    version100(db);
                    break;
                default: // 默认为空
                    break;
            }
        }
    }

    /**
     * 建表
     *
     * @param db 数据库
     */
    private void version100(SQLiteDatabase db) {
        // 1. 用户信息
        StringBuilder sb = new StringBuilder();
        // "if not exists" lets this step run on a database that already has the table without
        // failing.
        sb.append("CREATE TABLE if not exists usertable (_id integer primary key autoincrement,");
        sb.append("islogin INTEGER,");
        sb.append("userid text,");
        sb.append("authid text ,");
        sb.append("ssoid text ,");
        sb.append("username text ,");
        sb.append("xingming text ,");
        sb.append("thumb text ,");
        sb.append("mobile text )");
        String sql = sb.toString();
        db.execSQL(sql);

        // 2. search history
        sql = "CREATE TABLE IF NOT EXISTS searchhistory (_id integer primary key autoincrement,keyword TEXT, type TEXT)";
        db.execSQL(sql);
    }

    /**
     * 初始化创建数据库table
     *
     * @param context 上下文
     */
    public static void init(Context context) {
        // The helper's onCreate or onUpgrade runs inside getWritableDatabase, so opening and
        // closing at once is enough to build the tables early.
        HXSQLite sqLite = new HXSQLite(context);
        SQLiteDatabase db = sqLite.getWritableDatabase();
        db.close();
    }
}
