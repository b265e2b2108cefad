/*
 * Contact-list holder whose bind and recycle do nothing, so the row shows its layout unchanged for
 * any model.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.view.View;

public class ContactEmptyHolder extends BaseContactHolder {
    public ContactEmptyHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(@NonNull AbsContactModel absContactModel) {

    }

    @Override
    public void recycle() {
    }
}
