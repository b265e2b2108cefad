package unnamed;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfflineMessageStoreTest {

    @Test
    public void aFailedSendIsKeptWithItsPeopleUntilRemoved() throws Exception {
        OfflineMessageStore store = new OfflineMessageStore(RuntimeEnvironment.getApplication());
        long id = store.saveOfflineMessage("/sdcard/a.amr", 3000, null, new ArrayList<String>(Arrays.asList("11", "22")), 42L);
        assertEquals(0, store.saveOfflineMessage("", 3000, null, new ArrayList<String>(Arrays.asList("11")), 43L));

        HashMap<Long, OfflineMessageModel> loaded = store.loadOfflineMessages();
        assertEquals(1, loaded.size());
        assertEquals(Arrays.asList("11", "22"), loaded.get(id).getSendPeople());
        assertEquals("/sdcard/a.amr", loaded.get(id).getAudioPath());

        store.removeOfflineMessage(id);
        ThreadPools.getBackgroundExecutor().submit(new Runnable() { public void run() { } }).get();
        assertEquals(0, store.loadOfflineMessages().size());
    }
}
