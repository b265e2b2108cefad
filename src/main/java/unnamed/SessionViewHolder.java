/*
 * Holds the views of one session row, looked up once when the holder is built and kept in public
 * fields for the adapter to fill: session image, unread-new-message text, egg image, unread count
 * and offline tip. The unread-new-message text gets FontManager's typeface at that time, so it
 * keeps it across rebinds.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytefen.R;

public class SessionViewHolder extends RecyclerView.ViewHolder {

    /**
     * Holds the same view as the inherited itemView; inside this class the name refers to this
     * field.
     */
    private View itemView;

    public ImageView sessionImage;

    public TextView unreadNewMessageText;

    public ImageView eggImage;

    public TextView unreadCountText;

    public ImageView offlineTips;

    public SessionViewHolder(View itemView, Context context) {
        super(itemView);
        this.itemView = itemView;
        sessionImage = (ImageView) itemView.findViewById(R.id.session_item_imageview);
        unreadNewMessageText = (TextView) itemView.findViewById(R.id.unread_new_message_tv);
        // The context is used only to get FontManager's shared typeface.
        unreadNewMessageText.setTypeface(FontManager.getInstance(context).getTypeface());
        eggImage = (ImageView) itemView.findViewById(R.id.session_item_egg_imageview);
        unreadCountText = (TextView) itemView.findViewById(R.id.unread_count_tv);
        offlineTips = (ImageView) itemView.findViewById(R.id.offline_tips);
    }
}
