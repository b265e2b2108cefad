/*
 * Section header row of a contact list that shows the letter of the bound model. bind needs a
 * LetterContactModel, and any other AbsContactModel type throws ClassCastException; recycle has
 * nothing to release.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.sytefen.R;

public class SubtitleContactHeaderHolder extends BaseContactHolder {
    private TextView headerText;

    public SubtitleContactHeaderHolder(View itemView) {
        super(itemView);
        headerText = (TextView) itemView.findViewById(R.id.header_text);
    }

    @Override
    public void bind(@NonNull AbsContactModel absContactModel) {
        LetterContactModel subtitleModel = (LetterContactModel) absContactModel;
        headerText.setText(subtitleModel.letter);
    }

    @Override
    public void recycle() {

    }
}
