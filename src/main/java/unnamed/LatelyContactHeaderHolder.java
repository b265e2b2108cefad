/*
 * Header row of a contact list that always shows the fixed recent-contacts label from resources
 * and ignores the bound model; recycle has nothing to release.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.sytefen.R;

public class LatelyContactHeaderHolder extends BaseContactHolder {
    private TextView headerText;

    public LatelyContactHeaderHolder(View itemView) {
        super(itemView);
        headerText = (TextView) itemView.findViewById(R.id.header_text);
    }

    @Override
    public void bind(@NonNull AbsContactModel absContactModel) {
        headerText.setText(headerText.getContext().getString(R.string.lately_contact));
    }

    @Override
    public void recycle() {

    }
}
