package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 会话成员 uid 的缓存, 以及等待某个会话成员加载完成的监听.
 */
public class AppComponent {

    public interface ConversationListener<T> {
        void onConversationChanged(T data);
    }

    private static AppComponent instance;

    private final Map<String, List<String>> memberUids = new ConcurrentHashMap<>();
    private final Map<String, ConversationListener<List<String>>> listeners = new ConcurrentHashMap<>();

    private AppComponent() {
    }

    public static synchronized AppComponent create(Context context) {
        if (instance == null) {
            instance = new AppComponent();
        }
        return instance;
    }

    public static AppComponent getInstance(Context context) {
        return create(context);
    }

    /**
     * 该会话的成员加载完成时回调一次, 回调的是登记时 (消息到来时) 本机已有的成员 uid, 没有时为空列表 (本机新见到的会话).
     */
    public void addConversationListener(String cid, final ConversationListener<List<String>> listener) {
        List<String> uids = memberUids.get(cid);
        final List<String> held = uids == null ? new ArrayList<String>() : uids;
        listeners.put(cid, new ConversationListener<List<String>>() {
            @Override
            public void onConversationChanged(List<String> data) {
                listener.onConversationChanged(held);
            }
        });
    }

    public void putMemberUids(String cid, List<String> uids) {
        memberUids.put(cid, uids);
        ConversationListener<List<String>> listener = listeners.remove(cid);
        if (listener != null) {
            listener.onConversationChanged(uids);
        }
    }

    public List<String> getMemberUids(String cid) {
        return memberUids.get(cid);
    }

    /**
     * 成员在会话中的序号: 按 uid 排序后的位置 (与 NickHelper.buildNickMap 一致); 成员未知时按 uid 取.
     */
    public int getMemberIndex(long cid, long uid) {
        List<String> uids = memberUids.get(String.valueOf(cid));
        if (uids != null) {
            List<Long> sorted = new ArrayList<>(uids.size());
            for (String id : uids) {
                sorted.add(Long.valueOf(id));
            }
            Collections.sort(sorted);
            int index = sorted.indexOf(uid);
            if (index >= 0) {
                return index;
            }
        }
        return NickHelper.indexFor(uid);
    }

    public void deleteConversation(String cid) {
        memberUids.remove(cid);
        listeners.remove(cid);
    }

    public void removeAll() {
        listeners.clear();
    }

    public void stop() {
        removeAll();
    }

    public void clearSession() {
        removeAll();
        memberUids.clear();
    }
}
