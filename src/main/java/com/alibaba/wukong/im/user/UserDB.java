/*
 * Stores and reads user profiles in the tbuser table through DBManager, using the database named
 * by IMContext on every call. UserImpl objects become UserDBEntry rows through toDBEntry on write
 * and are rebuilt with fromDBEntry on read. Lookups and updates go by openId, and one lookup goes
 * by mobile. Both collaborators are injected fields, so a UserDB must come from the injector, or
 * have both fields set, before any method is used.
 */
package com.alibaba.wukong.im.user;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.alibaba.bee.DBManager;
import com.alibaba.bee.DatabaseUtils;
import com.alibaba.bee.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import javax.inject.Singleton;

import unnamed.DataUtils;
import com.alibaba.wukong.im.context.IMContext;

@Singleton
public class UserDB {

    private static final String TAG = "UserDB";

    /**
     * Holds the where-clause texts; each has one ? placeholder that the caller fills with a single
     * string argument.
     */
    public static final class WhereClause {

        protected static final String OPENID_WHERE = UserDBEntry.NAME_OPENID + "=?";

        protected static final String MOBILE_WHERE = UserDBEntry.NAME_MOBILE + "=?";

        protected WhereClause(){}

    }

    @Inject
    protected IMContext mIMContext;

    @Inject
    protected DBManager mDBManager;

    @Inject
    protected UserDB(){
    }

    /**
     * Passing null as both the where clause and its arguments removes every row in the table.
     */
    protected void deleteAll() {
        mDBManager.delete(mIMContext.getDatabaseName(), UserDBEntry.class, UserDBEntry.TABLE_NAME, null, null);
    }

    /**
     * Returns 1 once the replace statement has executed, and 0 for a null user or for any
     * exception, which is printed and swallowed; the statement is closed in every path.
     */
    public int saveUser(UserImpl user) {
        int result = 0;
        if (user!=null) {
            SQLiteStatement statement = null;
            try {
                String stmt = DatabaseUtils.getReplaceStatement(UserDBEntry.class, UserDBEntry.TABLE_NAME);
                statement = mDBManager.compileStatement(mIMContext.getDatabaseName(), UserDBEntry.class, stmt);
                UserDBEntry objectDBEntry = user.toDBEntry();
                objectDBEntry.bindArgs(statement);
                statement.execute();
                result = 1;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (statement != null) {
                    statement.close();
                }
            }
        }
        return result;
    }

    /**
     * Writes all users in one transaction with a single compiled statement and returns how many
     * rows were executed; a null or empty list returns 0 without opening a transaction.
     */
    public int saveUsers(final List<UserImpl> userObjects) {
        int newCount = 0;
        if (userObjects != null && !userObjects.isEmpty()) {
            // The anonymous Runnable can capture only final locals, so the count lives in an
            // AtomicInteger that the body can change.
            final AtomicInteger result = new AtomicInteger();
            mDBManager.execInTransaction(mIMContext.getDatabaseName(), new Runnable() {

                @Override
                public void run() {
                    SQLiteStatement statement = null;
                    try {
                        String stmt = DatabaseUtils.getReplaceStatement(UserDBEntry.class, UserDBEntry.TABLE_NAME);
                        statement = mDBManager.compileStatement(mIMContext.getDatabaseName(), UserDBEntry.class, stmt);
                        for (UserImpl uo : userObjects) {
                            UserDBEntry objectDBEntry = uo.toDBEntry();
                            objectDBEntry.bindArgs(statement);
                            statement.execute();
                            // Clearing the bindings means no argument from the previous user stays
                            // bound for the next row.
                            statement.clearBindings();
                            // The count rises only after a row executes, and the catch sits
                            // outside the loop. If the third of three users fails, the loop stops
                            // and 2 is returned.
                            result.incrementAndGet();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (statement != null) {
                            statement.close();
                        }
                    }
                }

            }, null);
            newCount = result.intValue();
        }
        return newCount;
    }

    /**
     * Non-positive ids return 0 without touching the database; otherwise the result is whatever
     * DBManager.delete returns for rows matching the id.
     */
    public int deleteByOpenId(long openId) {
        if(openId <= 0)
            return 0;

        String whereClause = WhereClause.OPENID_WHERE;
        return mDBManager.delete(mIMContext.getDatabaseName(), UserDBEntry.class, UserDBEntry.TABLE_NAME,
                whereClause, new String[] { Long.toString(openId) });
    }

    public UserImpl getByOpenId(long openId) {
        UserImpl object = null;
        String whereClause = WhereClause.OPENID_WHERE;
        // The limit text "0, 1" asks for offset 0 and one row, so at most the first match is read;
        // when no row matches, null is returned.
        Cursor cursor = mDBManager.query(mIMContext.getDatabaseName(), UserDBEntry.class,
                UserDBEntry.TABLE_NAME, DatabaseUtils.getColumnNames(UserDBEntry.class), whereClause, new String[] { Long.toString(openId)}, null,
                "0, 1");
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    UserDBEntry objectDBEntry = new UserDBEntry();
                    objectDBEntry.fillWithCursor(cursor);
                    object = UserImpl.fromDBEntry(objectDBEntry);
                }
            } finally {
                cursor.close();
            }
        }
        return object;
    }

    /**
     * Same single-row lookup as getByOpenId, but matched on the mobile column, with the string
     * passed unchanged as the argument.
     */
    public UserImpl getByMobile(String mobile) {
        UserImpl object = null;
        String whereClause = WhereClause.MOBILE_WHERE;
        Cursor cursor = mDBManager.query(mIMContext.getDatabaseName(), UserDBEntry.class,
                UserDBEntry.TABLE_NAME, DatabaseUtils.getColumnNames(UserDBEntry.class), whereClause, new String[] { mobile }, null,
                "0, 1");
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    UserDBEntry objectDBEntry = new UserDBEntry();
                    objectDBEntry.fillWithCursor(cursor);
                    object = UserImpl.fromDBEntry(objectDBEntry);
                }
            } finally {
                cursor.close();
            }
        }
        return object;
    }

    /**
     * Returns null when limit is zero or negative, or when the query gives no cursor; otherwise it
     * returns a list, possibly empty, of at most limit users. For example, a limit of 20 becomes
     * the text "20".
     */
    public List<UserImpl> getUsers(int limit) {
        List<UserImpl> getUsers = null;
        if (limit > 0) {
            Cursor cursor = mDBManager.query(mIMContext.getDatabaseName(), UserDBEntry.class, UserDBEntry.TABLE_NAME, DatabaseUtils.getColumnNames(UserDBEntry.class),
                    null, null, null, "" + limit);
            if (cursor != null){
                getUsers = new ArrayList<UserImpl>();
                Log.v(TAG, "cursor count=" + cursor.getCount());
                try {
                    while (cursor.moveToNext()) {
                        UserDBEntry objectDBEntry = new UserDBEntry();
                        objectDBEntry.fillWithCursor(cursor);
                        UserImpl object = UserImpl.fromDBEntry(objectDBEntry);
                        getUsers.add(object);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return getUsers;
    }

    /**
     * Sets only the avatar column on rows matching openId and returns DBManager.update's result;
     * the update methods below follow the same pattern for their own columns.
     */
    protected int updateAvatar(long openId, String avatar) {
        ContentValues values = new ContentValues();
        values.put(UserDBEntry.NAME_AVATAR, avatar);
        return mDBManager.update(mIMContext.getDatabaseName(), UserDBEntry.class, UserDBEntry.TABLE_NAME, values,
                UserDB.WhereClause.OPENID_WHERE, new String[] { Long.toString(openId) });
    }

    protected int updateNickname(long openId, String nickName) {
        ContentValues values = new ContentValues();
        values.put(UserDBEntry.NAME_NICKNAME, nickName);
        return mDBManager.update(mIMContext.getDatabaseName(), UserDBEntry.class, UserDBEntry.TABLE_NAME, values,
                UserDB.WhereClause.OPENID_WHERE, new String[] { Long.toString(openId) });
    }

    protected int updateRemark(long openId, String remark) {
        ContentValues values = new ContentValues();
        values.put(UserDBEntry.NAME_REMARK, remark);
        return mDBManager.update(mIMContext.getDatabaseName(), UserDBEntry.class, UserDBEntry.TABLE_NAME, values,
                UserDB.WhereClause.OPENID_WHERE, new String[] { Long.toString(openId) });
    }

    /**
     * Country code and mobile change together in a single update.
     */
    protected int updateMobile(long openId, String countryCode, String mobile) {
        ContentValues values = new ContentValues();
        values.put(UserDBEntry.NAME_MOBILE, mobile);
        values.put(UserDBEntry.NAME_COUNTRY_CODE, countryCode);
        return mDBManager.update(mIMContext.getDatabaseName(), UserDBEntry.class, UserDBEntry.TABLE_NAME, values,
                UserDB.WhereClause.OPENID_WHERE, new String[] { Long.toString(openId) });
    }

    /**
     * The map is stored as JSON text from DataUtils.mapToJson, the same form toDBEntry writes, so
     * fromDBEntry can read it back with jsonToMap.
     */
    protected int updateExtension(long openId, Map<String, String> extension) {
        ContentValues values = new ContentValues();
        values.put(UserDBEntry.NAME_EXT, DataUtils.mapToJson(extension));
        return mDBManager.update(mIMContext.getDatabaseName(), UserDBEntry.class, UserDBEntry.TABLE_NAME, values,
                UserDB.WhereClause.OPENID_WHERE, new String[] { Long.toString(openId) });
    }
}
