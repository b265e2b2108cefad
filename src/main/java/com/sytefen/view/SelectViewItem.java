/*
 * Draws one avatar in the selection fan, with the contact's picture, name and a check mark, and
 * flips its selection when the avatar is tapped. Selection is read from and written back to the
 * shared ContactFragment.instance and keyed by phone number, so setLinkmanModel must run before
 * toggle.
 */
package com.sytefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytefen.R;
import com.sytefen.fragment.ContactFragment;

import unnamed.ContactViewHolder2;
import unnamed.LinkmanModel;

public class SelectViewItem extends RelativeLayout
{
    private Context context;
    private SimpleCircleImageView avatar;
    private TextView nameView;
    private View checkView;
    private LinkmanModel linkman;
    /**
     * setLinkmanModel overwrites this with the fragment's state; the initial value matters only
     * before a model is set.
     */
    private boolean selected = true;

    public SelectViewItem(Context context)
    {
        super(context);
        init(context);
    }

    public SelectViewItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public SelectViewItem(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.select_view_item, this);
        bindViews();
        avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                toggle();
            }
        });
    }

    private void bindViews()
    {
        avatar = (SimpleCircleImageView) findViewById(R.id.select_view_item_image);
        checkView = findViewById(R.id.select_view_item_check);
        nameView = (TextView) findViewById(R.id.select_view_item_name);
    }

    public void setLinkmanModel(LinkmanModel model)
    {
        linkman = model;

        ContactViewHolder2.loadAvatar(context, model, avatar);
        nameView.setText(model.getName());
        // The check is set when the contact's phone is already in the fragment's selected set.
        selected = ContactFragment.instance.selectedPhones.contains(model.getPhone());
        checkView.setBackgroundResource(selected ? R.drawable.person_checked : R.drawable.person_unchecked);
    }

    public void toggle()
    {
        // At most ten phones can be selected. Selecting an eleventh shows a toast and changes
        // nothing, while deselecting is always allowed.
        if (!selected && ContactFragment.instance.selectedPhones.size() >= 10)
        {
            Toast.makeText(context, R.string.selcted_people_limit, Toast.LENGTH_SHORT).show();
            return;
        }

        // Updates the local check mark first, then asks the fragment to toggle the same contact,
        // so the two stay in step.
        selected = !selected;
        checkView.setBackgroundResource(selected ? R.drawable.person_checked : R.drawable.person_unchecked);

        ContactFragment.instance.toggleLinkman(linkman, false);
    }

    public void setNameVisible(boolean show)
    {
        nameView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setCheckVisible(boolean show)
    {
        checkView.setVisibility(show ? VISIBLE : GONE);
    }

}
