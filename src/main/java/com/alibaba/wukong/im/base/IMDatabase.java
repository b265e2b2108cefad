/*
 * checkDatabase asks DBManager for the database path. Only when that fails with SQLite error code
 * 26 does it delete the database file along with its journal, shared-memory, WAL, encrypt and
 * master-journal side files. Any other SQLite exception is caught and ignored.
 */
package com.alibaba.wukong.im.base;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.alibaba.bee.DBManager;

import java.io.File;
import java.io.FileFilter;

/**
 * deletes bee db files that cannot be opened as a database.
 */
public class IMDatabase {
    public static void checkDatabase(Context context, String dbName) {
        try {
            DBManager.getInstance().getPath(dbName);
        } catch (SQLiteException e) {
            String msg = e.getMessage();
            // Error code 26 is SQLite's SQLITE_NOTADB; if the exception has a null message,
            // nothing is deleted.
            if (msg != null && msg.contains("error code 26")) {
                Log.e("IMDatabase", "file is encrypted or is not a database");
                File file = context.getDatabasePath(dbName);
                deleteDatabase(file);
            }
        }
    }

    private static boolean deleteDatabase(File file) {
        boolean deleted = false;
        if (file == null) {
            return deleted;
        }
        // The |= lets each delete be tried even after an earlier one fails, and the result is true
        // if any file was removed.
        deleted |= file.delete();
        deleted |= new File(file.getPath() + "-journal").delete();
        deleted |= new File(file.getPath() + "-shm").delete();
        deleted |= new File(file.getPath() + "-wal").delete();
        deleted |= new File(file.getPath() + "-encrypt").delete();

        File dir = file.getParentFile();
        if (dir != null) {
            // SQLite names master journals as the database name plus -mj and a random suffix,
            // hence the prefix match.
            final String prefix = file.getName() + "-mj";
            FileFilter filter = new FileFilter() {
                @Override
                public boolean accept(File candidate) {
                    return candidate.getName().startsWith(prefix);
                }
            };

            File[] files = dir.listFiles(filter);
            for (File masterJournal : files) {
                deleted |= masterJournal.delete();
            }
        }
        return deleted;
    }
}
