/*
 * Singleton whose subscribe call registers a notice handler for one fixed push topic; each
 * subscribe call creates a new handler.
 */
package unnamed;

public class NoticeManager {

    private static final String TOPIC = "biz/zhuoji";
    private static NoticeManager instance;

    private NoticeManager() {

    }

    public synchronized static NoticeManager getInstance() {
        if (instance == null) {
            instance = new NoticeManager();
        }
        return instance;
    }

    public void subscribe() {
        new NoticeMessageHandler(TOPIC);
    }
}
