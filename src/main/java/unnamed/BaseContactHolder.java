/*
 * Base for contact-list view holders: ContactAdapter calls bind with the AbsContactModel at each
 * position and recycle when RecyclerView recycles the view.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseContactHolder extends RecyclerView.ViewHolder {

    public BaseContactHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(@NonNull AbsContactModel model);

    public abstract void recycle();
}
