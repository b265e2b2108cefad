package unnamed;

import android.content.Context;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.Member;

import java.util.ArrayList;
import java.util.List;

/**
 * 从 IM 服务加载会话成员, 把成员 uid 放进 AppComponent 的缓存.
 */
public class ConversationMemberCache {

    private static final String TAG = "ConversationMemberCache";
    private static final int MAX_MEMBERS = 100;

    public interface MembersCallback {
        void onMembers(List<Member> members);
    }

    private static ConversationMemberCache instance;

    private final AppComponent appComponent;

    private ConversationMemberCache(Context context) {
        appComponent = AppComponent.getInstance(context);
    }

    public static synchronized ConversationMemberCache getInstance(Context context) {
        if (instance == null) {
            instance = new ConversationMemberCache(context);
        }
        return instance;
    }

    public void loadMembers(final String cid, final MembersCallback callback) {
        IMEngine.getIMService(ConversationService.class).listMembers(new Callback<List<Member>>() {
            @Override
            public void onSuccess(List<Member> members) {
                List<String> uids = new ArrayList<>(members.size());
                for (Member member : members) {
                    if (member != null && member.user() != null) {
                        uids.add(String.valueOf(member.user().openId()));
                    }
                }
                appComponent.putMemberUids(cid, uids);
                if (callback != null) {
                    callback.onMembers(members);
                }
            }

            @Override
            public void onException(String code, String reason) {
                Logger.logDebug(TAG, "listMembers code:" + code + "|reason:" + reason);
            }

            @Override
            public void onProgress(List<Member> members, int progress) {
            }
        }, cid, 0, MAX_MEMBERS);
    }
}
