package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.wukong.im.User;
import com.sytefen.R;

/**
 * 点会话成员的头像, 在头像上方弹出他的名字.
 */
public class ConversationRouter {

    private static ConversationRouter instance;

    private PopupWindow bubble;

    public static synchronized ConversationRouter getInstance() {
        if (instance == null) {
            instance = new ConversationRouter();
        }
        return instance;
    }

    /**
     * @param latest 最右边的成员: 气泡向左展开
     */
    public void openConversation(View anchor, long conversationId, User user, boolean latest) {
        if (bubble != null) {
            bubble.dismiss();
        }
        Context context = anchor.getContext();
        TextView nameView = new TextView(context);
        nameView.setTextColor(Color.WHITE);
        nameView.setGravity(Gravity.CENTER);
        nameView.setBackgroundResource(latest ? R.drawable.member_bubble_left : R.drawable.member_bubble_right);
        String name = user.nickname();
        if (TextUtils.isEmpty(name)) {
            name = NickHelper.nickFor(AppComponent.getInstance(context).getMemberIndex(conversationId, user.openId()));
        }
        nameView.setText(name);
        nameView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        bubble = new PopupWindow(nameView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bubble.setOutsideTouchable(true);
        bubble.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int x = latest ? anchor.getWidth() - nameView.getMeasuredWidth() : 0;
        bubble.showAsDropDown(anchor, x, -anchor.getHeight() - nameView.getMeasuredHeight());
    }
}
