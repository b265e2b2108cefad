/*
 * Drives a detail screen whose RecyclerView shows ListItemModel entries of three types: a message
 * header, a member list and reply rows. createHolder and bindViewHolder also record holders for
 * outside use: the latest header and member-list holders are kept in fields, and every reply
 * holder is appended to a list that findReplyHolder searches. Binding position 0 records the
 * sender id of its message, and any member-list holder created after that receives this id as its
 * conversation id. A send listener set before the header holder is created is handed to that
 * holder.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytefen.R;
import com.sytefen.fragment.DetailFragment;
import com.sytefen.fragment.MainFragment;
import com.sytefen.widget.adapter.model.DetailMsgModel;
import com.sytefen.widget.adapter.model.ReplyMsgModel;

import java.util.ArrayList;
import java.util.List;

public class DetailAdapter extends RecyclerView.Adapter {

    private List<ListItemModel> models = new ArrayList<>();
    /**
     * createHolder fills this list in creation order, and findReplyHolder returns the first entry
     * that matches.
     */
    private List<ReplyMsgHolder> replyHolders = new ArrayList<>();
    private Context context;
    private MemberListHolder memberHolder;
    /**
     * Stays zero until position 0 is bound; while it is zero, new member-list holders get no id.
     */
    private long currentSenderId;
    private DetailFragment fragment;
    private MainFragment.CaptureListener sendListener;
    private DetailMsgHolder detailMsgHolder;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleHolder((BaseMemberHolder) holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindViewHolder((BaseMemberHolder) holder, position);
    }

    public DetailAdapter(DetailFragment fragment) {
        this.fragment = fragment;
    }

    public BaseMemberHolder createHolder(ViewGroup viewGroup, int viewType) {
        BaseMemberHolder holder = null;
        context = viewGroup.getContext();
        LayoutInflater infalter = LayoutInflater.from(context);
        // view types as returned by ListItemModel#getType()
        switch (viewType) {
            case 1:
                View memberView = infalter.inflate(R.layout.member_list_view, viewGroup, false);
                // Only the most recently created member-list holder is kept, for getMemberHolder
                // and clearModels.
                memberHolder = new MemberListHolder(memberView);
                holder = memberHolder;
                if (currentSenderId != 0) {
                    memberHolder.setConversationId(currentSenderId);
                }
                break;
            case 0:
                View titleView = infalter.inflate(R.layout.detail_msg_view, viewGroup, false);
                holder = new DetailMsgHolder(titleView);
                ((DetailMsgHolder) holder).setFragment(fragment);
                // The send listener reaches this holder only if it was set before creation,
                // because setSendListener does not update an existing holder.
                detailMsgHolder = (DetailMsgHolder) holder;
                if (sendListener != null) {
                    detailMsgHolder.setQuickSendListener(sendListener);
                }
                break;
            case 2:
                View replyView = infalter.inflate(R.layout.reply_item_lay, viewGroup, false);
                holder = new ReplyMsgHolder(replyView);
                ((ReplyMsgHolder) holder).setFragment(fragment);
                replyHolders.add(((ReplyMsgHolder) holder));
                break;
        }
        return holder;
    }


    public void bindViewHolder(BaseMemberHolder holder, final int position) {
        holder.bind(models.get(position));

        if (position == 0) {
            // Requires the first model to be a DetailMsgModel; any other type there throws
            // ClassCastException.
            DetailMsgModel model = ((DetailMsgModel) models.get(position));
            if (model != null) {
                currentSenderId = model.getMessage().senderId();
            }
        }

    }

    public void recycleHolder(BaseMemberHolder holder) {
        holder.recycle();
        super.onViewRecycled(holder);

    }

    @Override
    public int getItemCount() {
        return models.size();
    }


    @Override
    public int getItemViewType(int position) {
        return models.get(position).getType();
    }

    public ReplyMsgHolder findReplyHolder(ReplyMsgModel model) {
        for (ReplyMsgHolder h : replyHolders) {
            if (h.matches(model)) {
                return h;
            }
        }
        return null;
    }

    public MemberListHolder getMemberHolder() {
        return memberHolder;
    }

    public void addModel(@NonNull ListItemModel model) {
        addModel(model, true);
    }

    public void addModel(@NonNull ListItemModel model, boolean refresh) {
        models.add(model);
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    public void addModels(@NonNull List<? extends ListItemModel> models) {
        addModels(models, true);
    }


    public void addModels(@NonNull List<? extends ListItemModel> models, boolean refresh) {
        boolean isChange = false;
        int oldSize = this.models.size();
        int addIndex = 0;
        for (ListItemModel model : models) {
            // Null entries are skipped, and the single refresh happens only if at least one model
            // was added.
            if (model != null) {
                addModel(model, false);
                addIndex++;
                isChange = true;
            }
        }
        if (isChange && refresh) {
            notifyDataSetChanged();
        }
    }

    public ListItemModel getModel(int pos) {
        // Returns null for any out-of-range position instead of throwing.
        return pos >= 0 && pos < models.size() ? models.get(pos) : null;
    }

    public int indexOfModel(ListItemModel model) {
        int count = models.size();
        for (int i = 0; i < count; i++) {
            // Compares by reference, so an equal but distinct object is not found.
            if (models.get(i) == model) {
                return i;
            }
        }
        return -1;
    }

    public void insertModel(@NonNull ListItemModel model, int position) {
        insertModel(model, position, true);
    }

    public void insertModel(@NonNull ListItemModel model, int position, boolean refresh) {

        // Position 0 is rejected, so nothing can be placed ahead of the first item; position equal
        // to size appends, and out-of-range calls do nothing.
        if (position > 0 && position <= models.size()) {
            models.add(position, model);
            if (refresh) {
                notifyDataSetChanged();
            }
        }
    }

    public int getCount() {
        // Matches getItemCount but returns 0 when the list is null.
        return models != null ? models.size() : 0;
    }

    public void clearModels() {
        // Clears the models without notifying the RecyclerView, and also empties the member-list
        // holder's members if one was created.
        models.clear();
        if (memberHolder != null) {
            memberHolder.clearMembers();
        }
    }

    public void setSendListener(MainFragment.CaptureListener l) {
        this.sendListener = l;
    }

    public DetailMsgHolder getDetailMsgHolder() {
        return detailMsgHolder;
    }
}
