/*
 * Runs a search box that sits as a row inside the contact list and filters that list in place.
 * Each edit is trimmed; non-empty text that differs from the last query is searched asynchronously
 * over the contacts without the lately-used ones. Each result list gets the full list's first
 * entry put in front and becomes the adapter's data, with the sidebar hidden. Empty text or the
 * delete button resets: the full list returns, the sidebar shows and every LinkmanModel loses its
 * highlight. The fragment's adapter and contact lists are captured once, in the constructor.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.sytefen.R;
import com.sytefen.fragment.ContactFragment;
import com.sytefen.util.SearchHelper;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchHolder extends BaseContactHolder {
    private EditText et;
    private View deleteView;
    /**
     * The adapter's contact list as it was at construction; resetSearch hands this same list back
     * to the adapter.
     */
    private List<AbsContactModel> allContacts;
    private List<AbsContactModel> defaultContacts;
    private List<AbsContactModel> currentContacts;
    private String lastQuery;
    private ContactFragment fragment;
    private ContactAdapter adapter;

    public ContactSearchHolder(View itemView, ContactFragment fragment) {
        super(itemView);
        // findViews has to run before bindClearButton, because the latter sets a listener on
        // deleteView.
        findViews();
        bindClearButton();
        this.fragment = fragment;
        adapter = fragment.getAdapter();
        allContacts = adapter.getContacts();
        defaultContacts = fragment.getContactModelsWithoutLatelyUsed();
        currentContacts = defaultContacts;

        EditTextHelper.setupFocus(et);

        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Ignore
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Ignore
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means whitespace-only input counts as empty and resets the search.
                String text = et.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    resetSearch();
                    return;
                }
                // Repeats are skipped: after "ab", typing "ab " trims back to "ab" and starts no
                // new search.
                if (!text.equals(lastQuery)) {
                    lastQuery = text;
                    deleteView.setVisibility(View.VISIBLE);

                    // Only defaultContacts is searched, so lately-used entries never appear in
                    // results.
                    SearchHelper.getInstance().search(defaultContacts, text, searchListener);
                }
            }
        });
    }

    private void findViews() {
        et = (EditText) itemView.findViewById(R.id.search_bar_et);
        deleteView = itemView.findViewById(R.id.search_bar_delete);
    }

    private void bindClearButton() {
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = et.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    // Setting the text to "" also fires afterTextChanged, which resets as well;
                    // the explicit call follows and also hides the keyboard.
                    et.setText("");
                    resetSearch();
                    DisplayUtils.hideSoftInput(itemView.getContext(), et);
                }

            }
        });
    }

    private SearchHelper.SearchCallback searchListener = new SearchHelper.SearchCallback() {
        @Override
        public void onResult(List<AbsContactModel> models) {
            // A null result becomes an empty list with room for the header, so the add below
            // cannot fail on null.
            List<AbsContactModel> nonNullList = models == null ? new ArrayList<AbsContactModel>(1) : models;
            // Puts the full list's first entry at index 0 of the returned list, changing that list
            // in place.
            nonNullList.add(0, allContacts.get(0));
            adapter.setContacts(nonNullList);
            fragment.setSidebarVisible(false);
            currentContacts = nonNullList;
        }
    };

    @Override
    public void bind(@NonNull AbsContactModel absContactModel) {
        // Each bind takes focus and shows the delete button only while the box holds text.
        et.requestFocus();
        if (!TextUtils.isEmpty(et.getText().toString()))
            deleteView.setVisibility(View.VISIBLE);
        else
            deleteView.setVisibility(View.GONE);
    }

    @Override
    public void recycle() {

    }

    private void resetSearch() {
        deleteView.setVisibility(View.GONE);
        fragment.setSidebarVisible(true);
        currentContacts = defaultContacts;
        for (AbsContactModel model : allContacts) {
            if (model instanceof LinkmanModel) {
                ((LinkmanModel) model).setHighlighted(false);
            }
        }
        adapter.setContacts(allContacts);

        // Clearing lastQuery lets the same query be searched again after a reset.
        lastQuery = null;
    }
}
