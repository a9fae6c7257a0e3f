/*
 * Stores one row per package in a local SQLite table. The helper is a process-wide singleton that
 * is rebuilt whenever AppContextHolder returns a different context. Its inner AppDao does all
 * reads and writes through the helper's readable and writable databases, mapping rows to and from
 * AppInfo. Because package is the primary key, writes replace whole rows.
 */
package app.notify;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorvono.fast.junkmaster.data.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored apps, one row a package, in the database apps.db of the running app.
 */
public class AppRepository extends SQLiteOpenHelper {
    private static AppRepository instance;
    private final Context app;
    private final AppDao dao = new AppDao();

    private AppRepository(Context app) {
        // Database version 1 with an empty onUpgrade: no migration runs, and the schema is the one
        // onCreate makes.
        super(app, "apps.db", null, 1);
        this.app = app;
    }

    public static synchronized AppRepository getInstance() {
        // The context is compared by identity. A different context gives a new helper, and with it
        // a new AppDao.
        if (instance == null || instance.app != AppContextHolder.getContext()) {
            instance = new AppRepository(AppContextHolder.getContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With package as the primary key, saving the same package twice leaves one row holding
        // the second call's six values.
        db.execSQL("CREATE TABLE apps (package TEXT PRIMARY KEY, label TEXT, version TEXT,"
                + " install_time INTEGER, size INTEGER, state TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public AppDao getDao() {
        return dao;
    }

    public class AppDao {

        public List<AppInfo> getAll() {
            // A null selection and null arguments return every row, in no order that the query
            // sets.
            return query(null, null);
        }

        public List<AppInfo> findByPackage(String packageName) {
            // Because package is the primary key, the list holds zero or one AppInfo.
            return query("package = ?", new String[]{packageName});
        }

        public void save(AppInfo appInfo) {
            ContentValues values = new ContentValues();
            values.put("package", appInfo.getPackageName());
            values.put("label", appInfo.getLabel());
            values.put("version", appInfo.getVersion());
            values.put("install_time", appInfo.getInstallTime());
            values.put("size", appInfo.getSize());
            values.put("state", appInfo.getState());
            // CONFLICT_REPLACE swaps the whole row. For example, saving an app again with a new
            // label and state overwrites all columns, not just those two.
            getWritableDatabase().insertWithOnConflict("apps", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        /**
         * Each nested save opens the writable database again and gets the same database object, so
         * its insert joins this transaction. If any save throws, setTransactionSuccessful is
         * skipped and endTransaction rolls back every row of the list. An empty list commits
         * nothing.
         */
        public void saveAll(List<AppInfo> list) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                for (AppInfo appInfo : list) {
                    save(appInfo);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        public void delete(String packageName) {
            // Deleting a package that has no row changes nothing and does not throw.
            getWritableDatabase().delete("apps", "package = ?", new String[]{packageName});
        }

        private List<AppInfo> query(String selection, String[] args) {
            List<AppInfo> list = new ArrayList<>();
            // A null column list selects all six columns, which the loop below reads by name.
            Cursor cursor = getReadableDatabase().query("apps", null, selection, args, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    AppInfo appInfo = new AppInfo();
                    // getColumnIndexOrThrow throws IllegalArgumentException if the column is
                    // absent, so a table without these columns fails here rather than returning
                    // partial objects.
                    appInfo.setPackageName(cursor.getString(cursor.getColumnIndexOrThrow("package")));
                    appInfo.setLabel(cursor.getString(cursor.getColumnIndexOrThrow("label")));
                    appInfo.setVersion(cursor.getString(cursor.getColumnIndexOrThrow("version")));
                    appInfo.setInstallTime(cursor.getLong(cursor.getColumnIndexOrThrow("install_time")));
                    appInfo.setSize(cursor.getLong(cursor.getColumnIndexOrThrow("size")));
                    appInfo.setState(cursor.getString(cursor.getColumnIndexOrThrow("state")));
                    list.add(appInfo);
                }
            } finally {
                // Closed in finally so that the cursor is released even when mapping a row throws.
                cursor.close();
            }
            return list;
        }
    }
}
