/*
 * Renders a group row: a stack of member photos, a group name and a swipe panel with delete, edit
 * and confirm buttons. bind reads a GroupModel, takes the name from the fragment's static
 * groupNames map or builds one from the members, and works out the selected state from the
 * fragment's selectedPhones. One listener routes all clicks by view id. Renaming takes two steps:
 * the edit button opens the name field, and closing the swipe saves the name in the swipe
 * listener's onClosed. Tapping the photos collapses them with an animation and then gives the
 * fragment their screen bounds.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sytefen.R;
import com.sytefen.fragment.ContactFragment;
import com.sytefen.view.LatelymanGroup;
import com.sytefen.view.SwipeLayout;

import java.util.List;

public class GroupViewHolder extends BaseContactHolder {

    private SwipeLayout swipeLayout;
    private RadioButton radioButton;
    private LatelymanGroup photoGroup;
    private View contentView;
    private TextView nameText;
    private View deleteButton;
    private View editButton;
    private EditText nameEdit;
    private View confirmButton;

    private GroupModel groupModel;
    private Context context;
    private ContactFragment fragment;
    private ContactAdapter adapter;
    /**
     * Reused on every photo tap to receive the photo group's on-screen bounds, instead of
     * allocating a new Rect each time.
     */
    private Rect visibleRect = new Rect();

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Delete, edit and confirm clear this flag so they leave the keyboard alone. Every
            // other path, including a click before bind, hides it.
            boolean hideIme = true;
            if (groupModel != null) {
                switch (view.getId()) {
                    case R.id.contact_lay:
                        fragment.toggleGroupSelection(groupModel);
                        break;
                    case R.id.contact_photo_group:
                        // Disabled first so that further taps are ignored while the collapse
                        // animation runs.
                        photoGroup.setEnabled(false);
                        photoGroup.animateCollapse(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The bounds are read only after the collapse ends, so the
                                // fragment gets the group's collapsed position.
                                photoGroup.getGlobalVisibleRect(visibleRect);
                                fragment.showMultiLinkman(GroupViewHolder.this, visibleRect);
                            }
                        });
                        break;
                    case R.id.contact_group_item_delete:
                        boolean delete = ContactLoader.getInstance().removeGroup(groupModel);
                        hideIme = false;
                        // The swipe is reset whether or not the loader removed the group; the
                        // adapter refreshes only when removal succeeded.
                        swipeLayout.resetTranslation();
                        if (delete) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case R.id.contact_group_item_edit: {
                        hideIme = false;
                        // Swaps the delete and edit buttons for the name field and confirm button,
                        // focuses the field and raises the keyboard. It then opens the swipe fully
                        // so the field has room.
                        deleteButton.setVisibility(View.GONE);
                        editButton.setVisibility(View.GONE);
                        nameEdit.setVisibility(View.VISIBLE);
                        confirmButton.setVisibility(View.VISIBLE);
                        nameEdit.requestFocus();

                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(nameEdit, 0);
                        swipeLayout.openFully();
                    }
                    break;
                    case R.id.contact_group_item_confirm:
                        hideIme = false;
                        // Confirm only closes the swipe; the rename itself is applied in the swipe
                        // listener's onClosed.
                        swipeLayout.close();
                        break;
                }
            }
            if (hideIme) {
                DisplayUtils.hideInputMethod(fragment.getActivity());
            }
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (!swipeLayout.isOpen()) {
                swipeLayout.openFirstSwipe();
            }
            return true;
        }
    };

    private SwipeLayout.SwipeListener swipeListener = new SwipeLayout.SwipeListener() {
        @Override
        public void onOpened() {
            fragment.switchMultiLinkman(GroupViewHolder.this);
        }
        @Override
        public void onClosed() {
            // Restores the button row that the edit path replaced, so the next swipe shows delete
            // and edit again.
            deleteButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            nameEdit.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
            // hide keyboard
            DisplayUtils.hideSoftInput(context, nameEdit);
            String newName = nameEdit.getText().toString().trim();
            // Spaces around the name are trimmed. Blank input is ignored, so clearing the field
            // keeps the old name, and a changed name is shown and saved under the group's id.
            if (!TextUtils.isEmpty(newName) && !newName.equals(nameText.getText())) {
                nameText.setText(newName);
                ContactLoader.getInstance().saveGroupName(groupModel.getId(), newName);
            }
        }
    };

    public GroupViewHolder(View itemView, ContactFragment fragment, ContactAdapter adapter) {
        super(itemView);
        bindViews();
        setListeners();
        this.context = itemView.getContext();
        this.fragment = fragment;
        this.adapter = adapter;
        EditTextHelper.setupFocus(nameEdit);
    }

    private void bindViews() {
        swipeLayout = (SwipeLayout) itemView.findViewById(R.id.contact_group_item_swipe);
        radioButton = (RadioButton) itemView.findViewById(R.id.contact_radio_button);
        photoGroup = (LatelymanGroup) itemView.findViewById(R.id.contact_photo_group);
        contentView = itemView.findViewById(R.id.contact_lay);
        nameText = (TextView) itemView.findViewById(R.id.contact_group_item_content);
        deleteButton = itemView.findViewById(R.id.contact_group_item_delete);
        editButton = itemView.findViewById(R.id.contact_group_item_edit);
        nameEdit = (EditText) itemView.findViewById(R.id.contact_group_item_nameEdit);
        confirmButton = itemView.findViewById(R.id.contact_group_item_confirm);
    }

    private void setListeners() {
        contentView.setOnClickListener(clickListener);
        photoGroup.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        editButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
    }

    @Override
    public void bind(@NonNull AbsContactModel model) {
        groupModel = (GroupModel) model;
        photoGroup.setMultiLinkmanModel(groupModel);
        // Groups are always draggable. Their first swipe stage is 260 dp, wider than a contact
        // row's 140 dp.
        swipeLayout.setCanDrag(true);
        swipeLayout.setFirstSwipeSize(DisplayUtils.dpToPx(context, 260.0F));
        swipeLayout.setSwipeListener(swipeListener);
        contentView.setOnLongClickListener(longClickListener);
        boolean chooseState = false;
        int state = groupModel.getCheckState(fragment.selectedPhones);
        // Only a check state of 2 marks the row as chosen; any other value leaves the radio button
        // unchecked and the background black.
        if (state == 2) {
            chooseState = true;
        }

        List<LinkmanModel> members = groupModel.getModels();
        if (ContactFragment.groupNames != null && ContactFragment.groupNames.containsKey(groupModel.getId())) {
            nameText.setText(ContactFragment.groupNames.get(groupModel.getId()));
        } else {
            // The fallback name is the last member's name, then "等", then the member count: three
            // members ending with "A" give "A等3人". This needs at least one member, because
            // get(size - 1) on an empty list throws.
            nameText.setText(members.get(members.size() - 1).getName() + "等" + members.size() + "人");
        }
        radioButton.setChecked(chooseState);
        int bgColor = chooseState ? itemView.getContext().getResources().getColor(R.color.bg_color_contact_selected) : Color.BLACK;
        contentView.setBackgroundColor(bgColor);
    }

    /**
     * Listeners stay attached here; bind sets them again on every use.
     */
    @Override
    public void recycle() {
        
    }
    
    public GroupModel getGroupModel() {
        return groupModel;
    }

    public SwipeLayout getSwipeLayout() {
        return swipeLayout;
    }

    public LatelymanGroup getPhotoGroup() {
        return photoGroup;
    }

}
