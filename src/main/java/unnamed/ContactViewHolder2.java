/*
 * Renders one contact row in the contact list. bind fills the name, number, avatar and selection
 * colour from a LinkmanModel, and decides whether the row can be swiped to reveal a delete button.
 * A tap on the row goes to the fragment, and a tap on delete removes the contact through the
 * loader and refreshes the adapter. The static loadAvatar chooses between a chat-user avatar URL,
 * a local contact photo and a drawn initial. Holders are reused, so bind must reset every swipe
 * setting that a previous model may have changed.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.wukong.im.User;
import com.sytefen.HaloApplication;
import com.sytefen.R;
import com.sytefen.fragment.ContactFragment;
import com.sytefen.view.SimpleCircleImageView;
import com.sytefen.view.SwipeLayout;

public class ContactViewHolder2 extends BaseContactHolder {

    private RadioButton radioButton;
    private SimpleCircleImageView avatarView;
    private TextView nameText;
    private TextView numberText;
    private LinearLayout contentLayout;
    private View deleteButton;
    private SwipeLayout swipeLayout;

    /**
     * Set by bind and read by the listeners when an event happens, so a click that comes before
     * the first bind is ignored.
     */
    private LinkmanModel model;
    private Context context;
    private ContactFragment fragment;
    private ContactAdapter adapter;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Guards against clicks that arrive before bind has given the holder a model; this
            // early return also skips hiding the keyboard.
            if (model == null) {
                return;
            }
            switch (view.getId()) {
                case R.id.contact_lay:
                    fragment.clickLinkman(model);
                    break;
                case R.id.contact_item_delete:
                    // The swipe is closed whether or not removal succeeded, but the list is
                    // redrawn only when the loader reports that the contact was removed.
                    boolean delete = ContactLoader.getInstance().removeContact(model);
                    swipeLayout.resetTranslation();
                    if (delete) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
            DisplayUtils.hideInputMethod(fragment.getActivity());
        }
    };

    private SwipeLayout.SwipeListener swipeListener = new SwipeLayout.SwipeListener() {

        @Override
        public void onOpened() {
            // Tells the fragment which contact row now has its swipe open.
            fragment.switchLinkmanHolder(ContactViewHolder2.this);
        }

        @Override
        public void onClosed() { /* IGNORE */ }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (!swipeLayout.isOpen()) {
                swipeLayout.openFirstSwipe();
            }
            // Returning true consumes the long press, so the row's click listener does not also
            // fire.
            return true;
        }
    };

    public ContactViewHolder2(View itemView, ContactFragment fragment, ContactAdapter adapter) {
        super(itemView);
        bindViews();
        // bindViews must run first, because setListeners attaches listeners to the views it looks
        // up.
        setListeners();
        this.fragment = fragment;
        this.context = itemView.getContext();
        this.adapter = adapter;
    }

    private void bindViews() {
        radioButton = (RadioButton) itemView.findViewById(R.id.contact_radio_button);
        avatarView = (SimpleCircleImageView) itemView.findViewById(R.id.contact_photo);
        nameText = (TextView) itemView.findViewById(R.id.contact_name);
        numberText = (TextView) itemView.findViewById(R.id.contact_number);
        contentLayout = (LinearLayout) itemView.findViewById(R.id.contact_lay);
        deleteButton = itemView.findViewById(R.id.contact_item_delete);
        swipeLayout = (SwipeLayout) itemView.findViewById(R.id.contact_item_swipe);
    }

    private void setListeners() {
        contentLayout.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
    }

    @Override
    public void bind(@NonNull AbsContactModel model) {
        LinkmanModel linkman = (LinkmanModel) model;
        this.model = linkman;

        // Each branch sets drag, the swipe listener and the long-click listener, so a reused
        // holder never keeps the other branch's settings.
        if (this.model.isDeletable()) {
            swipeLayout.setCanDrag(true);
            swipeLayout.setFirstSwipeSize(DisplayUtils.dpToPx(context, 140.0F));
            swipeLayout.setSwipeListener(swipeListener);
            contentLayout.setOnLongClickListener(longClickListener);
        } else {
            // Without this, a row recycled while open would stay slid over its delete button after
            // dragging is turned off.
            if (swipeLayout.isOpen()) {
                swipeLayout.resetTranslation();
            }
            swipeLayout.setCanDrag(false);
            swipeLayout.setSwipeListener(null);
            contentLayout.setOnLongClickListener(null);
        }

        // The custom name and custom number are shown together, but the selection check below
        // still tests getPhone, not the custom number.
        if (this.model.hasCustomName()) {
            nameText.setText(this.model.getCustomName());
            numberText.setText(this.model.getCustomNumber());
        } else {
            nameText.setText(linkman.getName());
            numberText.setText(linkman.getPhone());
        }

        loadAvatar(context, this.model, avatarView);
        boolean chooseState = false;
        // A row counts as chosen when its phone is in the fragment's selectedPhones. Chosen rows
        // get the selected colour and all others plain black.
        if (fragment.selectedPhones.contains(linkman.getPhone())) {
            chooseState = true;
        }
        radioButton.setChecked(chooseState);
        int bgColor = chooseState ? itemView.getContext().getResources().getColor(R.color.bg_color_contact_selected) : Color.BLACK;
        contentLayout.setBackgroundColor(bgColor);
    }

    public SwipeLayout getSwipeLayout() {
        return swipeLayout;
    }

    @Override
    public void recycle() {
        // Detaches what bind attached for deletable rows; bind attaches them again on the next
        // use.
        swipeLayout.setSwipeListener(null);
        contentLayout.setOnLongClickListener(null);
    }


    public static void loadAvatar(Context context, LinkmanModel linkman, SimpleCircleImageView imageView) {
        UserCache helper = UserCache.getInstance(context);
        User tmp = helper.getUserByPhone(linkman.getPhone());
        // A chat-user avatar found by phone number takes priority. Only when there is none do the
        // local photo or the drawn initial decide the image.
        if (tmp == null || TextUtils.isEmpty(tmp.avatar())) {
            // a local avatar id of "0" means the contact has no local photo
            if (TextUtils.isEmpty(linkman.getPhotoUri()) || linkman.getPhotoUri().equals("0")) {
                showDefaultAvatar(linkman, imageView);
            } else {
                Bitmap bmp = BitmapUtils.loadContactPhoto(linkman.getContactId(), context);
                if (bmp != null) {
                    imageView.setImageBitmap(bmp);
                } else {
                    showDefaultAvatar(linkman, imageView);
                }
            }
        } else {
            // The initial is drawn first and the URL is stored on the model, and then the
            // application's image loader is given the resolved URL for this view.
            showDefaultAvatar(linkman, imageView);
            linkman.setAvatarUrl(tmp.avatar());
            HaloApplication.getInstance().getImageMagician().setImageDrawable(imageView, AudioPathResolver.resolve(linkman.getAvatarUrl()), null);
        }
    }

    private static void showDefaultAvatar(LinkmanModel linkman, SimpleCircleImageView imageView) {
        // For a name like "Anna" the drawn text is "A". An empty or null name draws no letter but
        // still gets a colour from colorForNick.
        String firstChar = TextUtils.isEmpty(linkman.getName()) ? "" : linkman.getName().substring(0, 1);
        imageView.setImageBitmap(null);
        imageView.setDrawColor(Color.parseColor(AvatarColors.colorForNick(linkman.getName())));
        imageView.setDrawText(firstChar);
    }
}
