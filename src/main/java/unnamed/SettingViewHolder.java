/*
 * Holds a setting row's avatar image view, looked up once when the holder is built, for the
 * adapter to fill.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.sytefen.R;

public class SettingViewHolder extends RecyclerView.ViewHolder {

    public ImageView avatarImage;

    public SettingViewHolder(View itemView) {
        super(itemView);
        avatarImage = (ImageView) itemView.findViewById(R.id.setting_avatar_img);
    }

    private void reset() {

    }
}
