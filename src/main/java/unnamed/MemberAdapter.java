/*
 * Lists User members in a RecyclerView, inflating one member view per row and binding it with the
 * conversation id set through setConversationId. Members are added one at a time or in bulk; bulk
 * adds skip nulls, and both kinds refresh the whole list unless refresh is false. clearMembers
 * empties the list without a refresh.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.wukong.im.User;
import com.sytefen.R;

import java.util.ArrayList;
import java.util.List;

public class MemberAdapter extends RecyclerView.Adapter<MemberViewHolder> {

    private List<User> members = new ArrayList<>();
    /**
     * Stays zero until setConversationId is called, and it is pushed to each holder at bind time,
     * so a change shows only on rows bound afterwards.
     */
    private long conversationId;
    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MemberViewHolder holder, final int position) {
        bindHolder(holder, position);
    }


    public MemberAdapter() {
    }

    public MemberViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater infalter = LayoutInflater.from(parent.getContext());
        View v = infalter.inflate(R.layout.member_view, parent, false);
        return new MemberViewHolder(v);
    }

    public void bindHolder(MemberViewHolder holder, final int position) {
        holder.setConversationId(conversationId);
        // The flag is true only for the last row of a list longer than seven: with eight members
        // position 7 gets true, and with seven members every row gets false.
        holder.bind(members.get(position), ((members.size() > 7) && position == (members.size() - 1)));
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    public void addMember(@NonNull User model) {
        addMember(model, true);
    }


    public void addMember(@NonNull User member, boolean refresh) {
        members.add(member);
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    public void addMembers(@NonNull List<User> members) {
        addMembers(members, true);
    }

    public void addMembers(@NonNull List<User> members, boolean refresh) {
        boolean isChange = false;
        for (User member : members) {
            if (member != null) {
                addMember(member, false);
                isChange = true;
            }
        }
        if (refresh && isChange) {
            notifyDataSetChanged();
        }
    }

    public void clearMembers(){
        members.clear();
    }

    public void setConversationId(long conversationId){
        this.conversationId = conversationId;
    }

}
