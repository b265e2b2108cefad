/*
 * Shows one member avatar in the horizontal member list and opens a conversation with that member
 * when tapped. Both the fallback avatar index and the click handler read conversationId, so
 * setConversationId should be called before either is used.
 */
package unnamed;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.wukong.im.User;
import com.sytefen.HaloApplication;
import com.sytefen.R;
import com.sytefen.view.SimpleCircleImageView;

public class MemberViewHolder extends RecyclerView.ViewHolder {

    private SimpleCircleImageView avatarView;
    private User user;
    private long conversationId;
    private boolean latest = false;

    public MemberViewHolder(View itemView) {
        super(itemView);
        avatarView = (SimpleCircleImageView) itemView.findViewById(R.id.member_view_image);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads user, latest and conversationId when the tap happens, so it always uses
                // the values from the most recent bind.
                ConversationRouter.getInstance().openConversation(view, conversationId, user, latest);
            }
        });
    }

    public void bind(@NonNull final User member, boolean latest) {
        user = member;
        this.latest = latest;
        // Without a nickname, the avatar is a built-in image chosen by the member's stored index
        // in this conversation. Otherwise a coloured initial is drawn, and when an avatar URL
        // exists it is handed to the image loader.
        if (TextUtils.isEmpty(user.nickname())) {
            int index = HaloApplication.getInstance().getSettings().getMemberIndex(conversationId, member.openId());
            avatarView.setImageResource(AvatarResolver.getAvatarRes(index));
        } else {
            String firstChar = NickHelper.firstCharOf(user.nickname());
            avatarView.setImageBitmap(null);
            avatarView.setDrawText(firstChar);
            avatarView.setDrawColor(Color.parseColor(AvatarColors.colorForNick(user.nickname())));
            if (!TextUtils.isEmpty(user.avatar())) {
                HaloApplication.getInstance().getImageMagician().setImageDrawable(avatarView, AudioPathResolver.resolve(user.avatar()), null);
            }
        }
    }

    public void setConversationId(long id) {
        conversationId = id;
    }
}
