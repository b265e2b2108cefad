package unnamed;

import android.content.Context;

import com.sytefen.R;
import com.sytefen.view.dialog.NiftyDialogBuilder;

/**
 * Halo 对话框的统一配色.
 */
public class DialogStyler {

    public static void applyStyle(NiftyDialogBuilder builder, Context context) {
        builder.withDialogColor(context.getResources().getColor(R.color.dialog_bg))
                .withTitleColor(context.getResources().getColor(R.color.dialog_title))
                .withDividerColor(context.getResources().getColor(R.color.dialog_divider))
                .withMessageColor(context.getResources().getColor(R.color.dialog_message));
    }
}
