/*
 * Shows a list of conversations with one latest Message per row, where the first row is replaced
 * by a settings row. Row 0 always uses the settings layout and a default avatar. Later rows show
 * either an offline preview from OfflineManager, or an image preview plus an unread badge and an
 * age icon derived from the conversation's creation time. addMessage, addMessages and
 * clearMessages fill the messages list without notifying the RecyclerView, and the list's index 0
 * entry is counted by getItemCount but never displayed. indexOfConversation maps a conversation id
 * back to a row index.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.image.ImageMagician;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageContent;
import com.alibaba.wukong.im.MessageContent.ImageContent;
import com.alibaba.wukong.im.MessageContent.MessageContentType;
import com.alibaba.wukong.im.MessageContent.MultiMessageContent;
import com.sytefen.R;
import com.sytefen.model.HaloMessageImpl;
import com.sytefen.sender.OfflineManager;

import java.util.ArrayList;
import java.util.List;

public class SessionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "SessionAdapter";

    /**
     * getItemViewType picks the type from position alone: 0 is the settings row and any other
     * position is a session row.
     */
    private static final int TYPE_SETTING = 0X01;
    private static final int TYPE_SESSION = 0X02;

    private static final long ONE_DAY_SECONDS = 24 * 60 * 60;

    /**
     * Indexed by adapter position, including position 0, whose message is covered by the settings
     * row.
     */
    private List<Message> messages = new ArrayList<>();
    private Context context;
    /**
     * Supplies unread counts per conversation to updateBadge, where the sign of the count picks
     * which badge is shown.
     */
    private ConversationUnreadManager unreadCounter;
    private ImageMagician imageMagician;
    private String keyword;
    private String title;

    public SessionAdapter(Context context) {
        this.context = context;
        // Both collaborators are fetched once here and reused for every bind.
        unreadCounter = ConversationUnreadManager.getInstance();
        imageMagician = (ImageMagician) Doraemon.getArtifact("IMAGE");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_SETTING) {
            View view = View.inflate(viewGroup.getContext(),
                    R.layout.session_setting_item_lay, null);
            holder = new SettingViewHolder(view);
        } else {
            View view = View.inflate(viewGroup.getContext(),
                    R.layout.session_item_lay, null);
            holder = new SessionViewHolder(view, context);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        // Position 0 always holds a SettingViewHolder because getItemViewType returns TYPE_SETTING
        // there, so this cast holds.
        if (pos == 0) {
            ((SettingViewHolder) viewHolder).avatarImage.setImageBitmap(
                    BitmapFactory.decodeResource(context.getResources(),
                            AvatarResolver.getDefaultAvatarRes()));
        } else {
            // A row whose message is null keeps whatever it showed from an earlier bind, since
            // nothing is reset on this path.
            if (messages.size() <= 0 || messages.get(pos) == null) {
                return;
            }
            Message message = messages.get(pos);
            if (message != null) {
                // The offline branch applies only to HaloMessageImpl messages that have an offline
                // model saved under their message id.
                if (message instanceof HaloMessageImpl && OfflineManager.getInstance(context).getOfflineModel(message.messageId()) != null) {//Offline show
                    OfflineMessageModel model = OfflineManager.getInstance(context).getOfflineModel(message.messageId());
                    if (model != null) {
                        ((SessionViewHolder) viewHolder).sessionImage.setImageBitmap(null);
                        // Uses the saved local image when a path exists and a fixed waveform
                        // drawable otherwise; level icon 0 and the offline tip then replace the
                        // age icon and both unread badges.
                        if (!TextUtils.isEmpty(model.getImagePath())) {
                            Bitmap bitmap = BitmapFactory.decodeFile(model.getImagePath());
                            ((SessionViewHolder) viewHolder).sessionImage.setImageBitmap(bitmap);
                        } else {
                            ((SessionViewHolder) viewHolder).sessionImage.setImageBitmap(
                                    BitmapFactory.decodeResource(context.getResources(),
                                            R.drawable.wavefrom_bg_small_1));
                        }
                        ((SessionViewHolder) viewHolder).eggImage.setImageBitmap(
                                AvatarResolver.getLevelIcon(0, context));
                        ((SessionViewHolder) viewHolder).offlineTips.setVisibility(View.VISIBLE);

                        ((SessionViewHolder) viewHolder).unreadNewMessageText.setVisibility(View.GONE);
                        ((SessionViewHolder) viewHolder).unreadCountText.setVisibility(View.GONE);
                    }
                } else {
                    ((SessionViewHolder) viewHolder).offlineTips.setVisibility(View.GONE);
                    //Set Image Preview
                    ((SessionViewHolder) viewHolder).sessionImage.setImageBitmap(null);
                    // Multi-part content with at least two parts takes its preview from its image
                    // parts; fewer parts, or any other content type, fall back to an avatar chosen
                    // from the conversation's creation time.
                    if (message.messageContent().type() == MessageContentType.MULTIPLE) {
                        MultiMessageContent multiMessageContent = ((MultiMessageContent) message.messageContent());
                        ((SessionViewHolder) viewHolder).sessionImage.setImageBitmap(null);
                        if (multiMessageContent != null &&
                                multiMessageContent.size() >= 2) {
                            // Each image part sends a display request into the same ImageView plus
                            // a pre-download, both using AudioPathResolver.resolve of its url.
                            for (MessageContent content : multiMessageContent.contents()) {
                                if (content.type() == MessageContentType.IMAGE) {
                                    ImageContent imageContent = ((ImageContent) content);
                                    String url = imageContent.url();
                                    Logger.logDebug(TAG, url);
                                    imageMagician
                                        .setImageDrawable(((SessionViewHolder) viewHolder).sessionImage,
                                            AudioPathResolver.resolve(url), null);
                                    imageMagician.preDownloadImage(null, AudioPathResolver.resolve(url));
                                }

                            }
                        } else {
                            ((SessionViewHolder) viewHolder).sessionImage.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                                AvatarResolver.getAvatarRes(message.conversation()
                                    .createdAt(), false)));
                        }
                    } else {
                        ((SessionViewHolder) viewHolder).sessionImage.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                            AvatarResolver.getAvatarRes(message.conversation()
                                .createdAt(), false)));
                    }
                    // Unread Message Count
                    updateBadge(messages.get(pos), ((SessionViewHolder) viewHolder));
                    //Set Time Preview
                    updateTime((SessionViewHolder) viewHolder, message.conversation());
                }
            }
        }
    }

    public void updateTime(SessionViewHolder viewHolder, Conversation conversation) {
        // The gap between server time and creation time is treated as milliseconds, reduced to
        // whole hours and halved. Example: a 10-hour gap gives 36,000,000 / 1000 / 3600 = 10, then
        // 5, which selects the level icon.
        int leftTime = (int) (((AppPreferences.getInstance(context).getServerTime() - conversation.createdAt()) / 1000 / 3600) / 2);
        viewHolder.eggImage.setImageBitmap(AvatarResolver.getLevelIcon(leftTime, context));
    }

    /**
     * Set Unread count
     */
    private void updateBadge(Message message, SessionViewHolder vh) {
        // A count of 0 hides both badges, a positive count shows the number, and a negative value
        // shows the new-message marker instead.
        int unread = unreadCounter.getUnreadCount(message.conversation());
        if (unread == 0) {
            vh.unreadNewMessageText.setVisibility(View.GONE);
            vh.unreadCountText.setVisibility(View.GONE);
        } else if (unread > 0) {
            vh.unreadNewMessageText.setVisibility(View.GONE);
            vh.unreadCountText.setVisibility(View.VISIBLE);
            vh.unreadCountText.setText(String.valueOf(unread));
        } else if (unread < 0) {
            vh.unreadNewMessageText.setVisibility(View.VISIBLE);
            vh.unreadCountText.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public void addMessage(Message message) {
        messages.add(message);
    }

    public void clearMessages() {
        messages.clear();
    }

    public void addMessages(List<Message> ms) {
        messages.addAll(ms);
    }

    public Message getMessage(int pos) {
        // Returns null when pos is at or past the end of the list.
        return messages != null && pos < messages.size() ? messages.get(pos) : null;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_SETTING : TYPE_SESSION;
    }

    public int indexOfConversation(String cid) {
        // Returns the first row whose conversation id equals cid, skipping null messages and null
        // conversations; an empty or null cid, or no match, gives -1. Row 0 can match too.
        if (!TextUtils.isEmpty(cid)) {
            int count = messages.size();
            for (int i = 0; i < count; i++) {
                Message message = messages.get(i);
                if (message != null && message.conversation() != null) {
                    if (cid.equals(message.conversation().conversationId())) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }
}
