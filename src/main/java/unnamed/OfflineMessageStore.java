/*
 * Keeps offline voice messages in the offline table through one writable database opened when the
 * store is built. saveOfflineMessage inserts a row and returns its row id, removeOfflineMessage
 * deletes one row later on the background executor, loadOfflineMessages rebuilds models keyed by
 * row id, and clearOfflineMessages empties the table. Recipients are saved as the text of
 * ArrayList.toString and parsed back by stripping the brackets and splitting on commas.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

public class OfflineMessageStore {

    private static final String TAG = OfflineDbHelper.class.getSimpleName();

    private static OfflineMessageStore instance;

    private Context context;

    private final SQLiteDatabase database;
    private OfflineDbHelper dbHelper;

    private final ThreadPoolExecutor executor;

    /**
     * Opens the database at once; because this constructor is public, instances other than the
     * shared one can exist.
     */
    public OfflineMessageStore(Context context) {
        dbHelper = new OfflineDbHelper(context);
        database = dbHelper.getWritableDatabase();
        this.context = context;
        executor = ThreadPools.getBackgroundExecutor();
    }

    public static OfflineMessageStore getInstance(Context context) {
        if (instance == null) {
            instance = new OfflineMessageStore(context);
        }
        return instance;
    }

    /**
     * Returns the new row id; 0 when the audio path is empty, there are no recipients or an
     * exception is caught; -1 when insert reports failure. A null image path is stored as NULL.
     */
    public long saveOfflineMessage(String audioFilePath, long audioDuration, String imageFilePath, ArrayList<String> sendPeople, long createTime) {
        long result = 0;
        if (!TextUtils.isEmpty(audioFilePath) && sendPeople != null && sendPeople.size() != 0) {
            try {
                database.beginTransaction();
                final int contentValuesInitSize = 4;
                ContentValues values = new ContentValues(contentValuesInitSize);

                values.put(OfflineDbHelper.COLUMN_AUDIO_FILE, audioFilePath);
                values.put(OfflineDbHelper.COLUMN_AUDIO_DURATION, audioDuration);
                values.put(OfflineDbHelper.COLUMN_IMAGE_FILE, imageFilePath);
                values.put(OfflineDbHelper.COLUMN_CREATE_TIME, createTime);
                // Saved as list text, for example [12, 34]; loadOfflineMessages depends on this
                // bracket and comma form, so a recipient containing a comma would come back as two
                // entries.
                values.put(OfflineDbHelper.COLUMN_SEND_PEOPLE, sendPeople.toString());

                result = database.insert(OfflineDbHelper.TABLE_NAME, null, values);
                database.setTransactionSuccessful();
                database.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public void removeOfflineMessage(final long offlineId) {
        // Returns before the row is deleted, so a load right after this call may still see it.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                database.delete(OfflineDbHelper.TABLE_NAME, OfflineDbHelper.COLUMN_ID + "=" + offlineId, null);
            }
        });
    }

    /**
     * Never returns null; rows with id 0 or an empty recipient column are left out.
     */
    public HashMap<Long, OfflineMessageModel> loadOfflineMessages() {
        final Cursor cursor = database.query(OfflineDbHelper.TABLE_NAME, null, null, null, null, null, null);
        HashMap<Long, OfflineMessageModel> offlineModelHashMap = new HashMap<Long, OfflineMessageModel>();

        if (cursor != null) {
            final int audioFileIndex = cursor.getColumnIndex(OfflineDbHelper.COLUMN_AUDIO_FILE);
            final int audioDuration = cursor.getColumnIndex(OfflineDbHelper.COLUMN_AUDIO_DURATION);
            final int imageFileIndex = cursor.getColumnIndex(OfflineDbHelper.COLUMN_IMAGE_FILE);
            final int createtimeIndex = cursor.getColumnIndex(OfflineDbHelper.COLUMN_CREATE_TIME);
            final int selectePeopleIndex = cursor.getColumnIndex(OfflineDbHelper.COLUMN_SEND_PEOPLE);
            final int offlineIdIndex = cursor.getColumnIndex(OfflineDbHelper.COLUMN_ID);

            while (cursor.moveToNext()) {
                final String audioFile = cursor.getString(audioFileIndex);
                final String imageFile = cursor.getString(imageFileIndex);
                final long duration = cursor.getLong(audioDuration);
                final long createTime = cursor.getLong(createtimeIndex);
                final long offlineId = cursor.getLong(offlineIdIndex);

                if (offlineId != 0) {
                    String people = "";
                    // A NULL recipient column counts as empty, so that row is skipped.
                    if (!cursor.isNull(selectePeopleIndex)) {
                        people = cursor.getString(selectePeopleIndex);
                    }

                    if (!TextUtils.isEmpty(people)) {
                        // Drops the first and last characters, the brackets written by toString.
                        // Example: [12, 34] becomes 12, 34, which is split on commas and trimmed
                        // to 12 and 34.
                        people = people.substring(1, people.length() - 1);
                        ArrayList<String> selectPeopleList = new ArrayList<String>();
                        try {
                            // The single-recipient branch gives the same result splitting would;
                            // trim removes the space toString puts after each comma.
                            if(people.contains(",")) {
                                String[] arrayPeople = people.split(",");
                                for (String peoples : arrayPeople) {
                                    selectPeopleList.add(peoples.trim());
                                }
                            } else {
                                selectPeopleList = new ArrayList<String>();
                                selectPeopleList.add(people.trim());
                            }

                            OfflineMessageModel offlineModel = new OfflineMessageModel(audioFile, imageFile, duration, selectPeopleList, createTime);
                            offlineModel.setId(offlineId);
                            offlineModelHashMap.put(offlineId, offlineModel);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            cursor.close();
        }

        return offlineModelHashMap;
    }


    /**
     * Runs synchronously on the caller's thread, unlike removeOfflineMessage.
     */
    public void clearOfflineMessages() {
        database.delete(OfflineDbHelper.TABLE_NAME, null, null);
    }
}
