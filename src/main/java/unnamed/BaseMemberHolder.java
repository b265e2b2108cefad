/*
 * Base for detail-list view holders: DetailAdapter calls bind with the ListItemModel at each
 * position and recycle when RecyclerView recycles the view.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseMemberHolder extends RecyclerView.ViewHolder {

    public BaseMemberHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(@NonNull ListItemModel model);

    public abstract void recycle();
}
