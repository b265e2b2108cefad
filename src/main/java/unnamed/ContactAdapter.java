/*
 * Feeds a RecyclerView of contacts from a list of AbsContactModel entries, where each entry's item
 * type decides which holder is inflated. RecyclerView callbacks reach createHolder, bindHolder and
 * recycleHolder, and both the bind and recycle callbacks cast to BaseContactHolder, so every
 * holder must extend it. The fragment passed at construction goes into the search, contact and
 * group holders, and the contact and group holders also receive this adapter. The model list is
 * the shared state: setContacts replaces it, addContacts, removeRange and removeItem change it,
 * and each can trigger a full notifyDataSetChanged.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytefen.R;
import com.sytefen.fragment.ContactFragment;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter {

    /**
     * getContacts returns this list itself and setContacts swaps in the caller's list, so later
     * changes to either list change what the adapter shows.
     */
    private List<AbsContactModel> models = new ArrayList<>();
    private ContactFragment fragment;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        BaseContactHolder baseHolder = (BaseContactHolder) holder;
        recycleHolder(baseHolder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindHolder((BaseContactHolder) holder, position);
    }

    public ContactAdapter(ContactFragment fragment) {
        this.fragment = fragment;
    }

    public BaseContactHolder createHolder(ViewGroup parent, int viewType) {
        BaseContactHolder holder = null;
        LayoutInflater infalter = LayoutInflater.from(parent.getContext());
        // view types as returned by AbsContactModel#getType()
        switch (viewType) {
            // Type 4 gets the search bar, while types 1 and 2 share the index layout but use
            // different header holders.
            case 4: {
                View queryView = infalter.inflate(R.layout.search_bar, parent, false);
                holder = new ContactSearchHolder(queryView, fragment);
                break;
            }
            case 1: {
                View groupHeader = infalter.inflate(R.layout.contact_index, parent, false);
                holder = new LatelyContactHeaderHolder(groupHeader);
                break;
            }
            case 2: {
                View muteHeader = infalter.inflate(R.layout.contact_index, parent, false);
                holder = new SubtitleContactHeaderHolder(muteHeader);
                break;
            }
            case 0: {
                View contactItem = infalter.inflate(R.layout.contact_item, parent, false);
                holder = new ContactViewHolder2(contactItem, fragment, this);
                break;
            }
            case 3: {
                View groupItem = infalter.inflate(R.layout.contact_group_item, parent, false);
                holder = new GroupViewHolder(groupItem, fragment, this);
                break;
            }
            // Type 5 inflates no layout: a blank full-width View 70 dp tall is built in code.
            case 5: {
                View emptyView = new View(parent.getContext());
                int height = DisplayUtils.dpToPx(parent.getContext(), 70.0F);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                emptyView.setLayoutParams(params);
                holder = new ContactEmptyHolder(emptyView);
                break;
            }
        }
        // Stays null for any view type outside 0 to 5.
        return holder;
    }


    public void bindHolder(BaseContactHolder holder, final int position) {
        holder.bind(models.get(position));
    }

    @Override
    public int getItemCount() {
        return models.size();
    }


    @Override
    public int getItemViewType(int position) {
        return models.get(position).getItemType();
    }

    public void recycleHolder(BaseContactHolder holder) {
        holder.recycle();
        super.onViewRecycled(holder);

    }

    public void setContacts(List<AbsContactModel> models) {
        this.models = models;
        notifyDataSetChanged();
    }

    public List<AbsContactModel> getContacts() {
        return models;
    }

    public AbsContactModel getContact(int pos) {
        // Returns null instead of throwing when pos is at or past the end of the list.
        if (this.models != null && this.models.size() > pos) {
            return this.models.get(pos);
        }
        return null;
    }

    public void addContacts(List<AbsContactModel> models, boolean refresh) {
        // With refresh false the items are appended silently, so callers can batch several changes
        // and notify once.
        this.models.addAll(models);
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    public void removeRange(int position, int itemCount, boolean refresh) {
        int idx = 0;
        // Negative positions clamp to 0, and the loop stops after itemCount removals or when the
        // list runs out. Example: with five items, removeRange(3, 4, …) removes indexes 3 and 4,
        // then ends with two of the four removals done.
        int startPos = position < 0 ? 0 : position;
        // the following items shift down into startPos after each removal
        int i = startPos;
        while (idx < itemCount && i < models.size()) {
            models.remove(i);
            idx++;
            if (idx == itemCount) {
                break;
            }
        }
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    /**
     * 默认更新Adapter内容
     */
    public void removeItem(int pos) {
        removeItem(pos, true);
    }

    public void removeItem(int pos, boolean refresh) {
        // An out-of-range position is ignored, and no refresh happens either.
        if (pos >= 0 && pos < models.size()) {
            models.remove(pos);
            if (refresh) {
                notifyDataSetChanged();
            }
        }

    }
}
