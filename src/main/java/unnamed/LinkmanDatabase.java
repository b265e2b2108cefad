/*
 * Process-wide store for contacts and group aliases kept in two SQLite tables, reached through one
 * writable database opened when the singleton is first built. getLinkmen reads contacts highest
 * priority first, saveLinkmen replaces the whole contact table in one transaction, removeLinkmen
 * deletes rows by priority, and the group methods map a priority number to an alias. release
 * closes the database and the helper and clears the singleton, so the next getInstance opens them
 * again.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LinkmanDatabase {

    /**
     * Guards creation in getInstance and teardown in release so they never run at the same time.
     */
    private static final Object lock = new Object();
    private static final int LIMIT = 10;
    private static LinkmanDatabase instance = null;
    private final SQLiteDatabase database;
    private final LinkmanDbHelper helper;

    /**
     * Opens the writable database at once; only getInstance calls this, under the lock.
     */
    private LinkmanDatabase(Context context) {
        helper = new LinkmanDbHelper(context);
        database = helper.getWritableDatabase();
    }

    /**
     * The context is used only when the instance is first created; later calls return the existing
     * instance whatever context they pass.
     */
    public static LinkmanDatabase getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new LinkmanDatabase(context);
            }
        }
        return instance;
    }

    /**
     * Returns null only when the query yields no cursor; otherwise a list, empty when the table
     * has no rows, ordered by priority descending.
     */
    public List<LinkmanModel> getLinkmen() {
        List<LinkmanModel> result = null;

        final Cursor cursor = database.query("linkman_t", null, null, null, null, null, "priority DESC");
        if (cursor != null) {
            final int nameIndex = cursor.getColumnIndex("name");
            final int nameSpellIndex = cursor.getColumnIndex("pinyin");
            final int phoneNumberIndex = cursor.getColumnIndex("phoneNumber");
            final int photoUriIndex = cursor.getColumnIndex("photoUri");
            final int contactIdIndex = cursor.getColumnIndex("contactid");
            final int priorityIndex = cursor.getColumnIndex("priority");

            result = new ArrayList<LinkmanModel>();
            while (cursor.moveToNext()) {
                final String name = cursor.getString(nameIndex);
                final String spell = cursor.getString(nameSpellIndex);
                final String phoneNumber = cursor.getString(phoneNumberIndex);
                final String photoUri = cursor.getString(photoUriIndex);
                final String contactId = cursor.getString(contactIdIndex);
                final long priority = cursor.getLong(priorityIndex);

                LinkmanModel model = new LinkmanModel(name, spell, phoneNumber, photoUri, contactId);
                // Priority is not a constructor argument, so it is set on the model afterwards.
                model.setPriority(priority);
                result.add(model);
            }

            cursor.close();
        }

        return result;
    }

    public void saveLinkmen(List<LinkmanModel> linkmen) {
        // Null or empty input returns before the transaction, so passing an empty list never
        // clears the stored contacts.
        if (linkmen == null || linkmen.size() <= 0) {
            return;
        }
        try {
            database.beginTransaction();

            //一次性清空，然后重新插入数据
            database.delete("linkman_t", null, null);

            final int contentValuesInitSize = 6;
            ContentValues values = new ContentValues(contentValuesInitSize);
            for (LinkmanModel linkman : linkmen) {
                // Null entries are skipped so the rest of the batch still gets inserted.
                if (linkman == null) {
                    continue;
                }
                // One ContentValues is reused for every row; clear drops the previous row's values
                // before the new puts.
                values.clear();
                values.put("name", linkman.getName());
                values.put("pinyin", linkman.getPinyin());
                values.put("phoneNumber", linkman.getPhone());
                // A missing photo URI is stored as an empty string instead of SQL NULL.
                values.put("photoUri", linkman.getPhotoUri() == null ? "" : linkman.getPhotoUri());
                values.put("priority", linkman.getPriority());
                values.put("contactid", linkman.getContactId());
                database.insert("linkman_t", null, values);
            }

            database.setTransactionSuccessful();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    public void removeLinkmen(List<LinkmanModel> item) {
        if (item == null || item.size() <= 0) {
            return;
        }
        try {
            database.beginTransaction();

            // Only the first element's priority is used, and every row with that priority is
            // deleted. Example: a list with priorities 3 and 5 removes only rows whose priority is
            // 3.
            database.delete("linkman_t", "priority=?", new String[] { String.valueOf(item.get(0).getPriority()) });

            database.setTransactionSuccessful();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Never returns null. Keys are group priorities and values their aliases; if two rows share a
     * priority, the alias read last wins.
     */
    public Map<Long, String> getGroupNames() {
        Map<Long, String> map = new HashMap<Long, String>();
        final Cursor cursor = database.query("group_name_table_t", null, null, null, null, null, null);

        if (cursor != null) {
            final int groupPriorityIndex = cursor.getColumnIndex("priority");
            final int groupNameAliasIndex = cursor.getColumnIndex("group_name_alias");

            while (cursor.moveToNext()) {
                final long priority = cursor.getLong(groupPriorityIndex);
                final String alias = cursor.getString(groupNameAliasIndex);
                map.put(priority, alias);
            }
            cursor.close();
        }

        return map;
    }

    public void removeGroupName(long groupPriority) {
        // Deletes every alias row with this priority; when none match, nothing happens.
        database.delete("group_name_table_t", "priority=?", new String[] { String.valueOf(groupPriority) });
    }

    /**
     * Works as an upsert: looks for a row with this priority, updates it when one exists,
     * otherwise inserts a new row.
     */
    public void saveGroupName(long groupPriority, String groupNameAlias) {
        final int contentValuesInitSize = 2;
        ContentValues values = new ContentValues(contentValuesInitSize);
        values.put("priority", groupPriority);
        values.put("group_name_alias", groupNameAlias);

        Cursor c = database.query("group_name_table_t", null, "priority=?", new String[] { String.valueOf(groupPriority) }, null, null, null);
        // A non-null cursor with at least one row means the priority is already stored; both
        // branches close the cursor.
        if (c != null && c.getCount() > 0) {
            database.update("group_name_table_t", values, "priority=?", new String[] { String.valueOf(groupPriority) });
            c.close();
        } else {
            database.insert("group_name_table_t", null, values);
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Closes the database before the helper and then clears the singleton; does nothing when no
     * instance exists.
     */
    public static void release() {
        synchronized (lock) {
            if (instance != null) {
                if (instance.database != null) {
                    instance.database.close();
                }
                if (instance.helper != null) {
                    instance.helper.close();
                }
                instance = null;
            }
        }
    }
}
