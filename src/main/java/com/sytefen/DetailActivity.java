/*
 * Shows a DetailFragment for one message. The fragment is seeded with a detail model (duration,
 * image path, record path and the message from the intent) and then with a member-list model for
 * that message's conversation. While the activity lives, it listens on the local broadcast manager
 * for insert_new_message and forwards each Message payload to the fragment. The receiver is
 * registered at the end of setupContent and unregistered in onDestroy.
 */
package com.sytefen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.wukong.im.Message;
import com.sytefen.fragment.DetailFragment;
import com.sytefen.widget.adapter.model.DetailMsgModel;

import java.io.Serializable;

import unnamed.MembersListModel;
import unnamed.ViewIdGenerator;

public class DetailActivity extends FragmentActivity {
    DetailFragment detailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupContent();
    }

    /**
     * Generated id of the fragment container, assigned in setupContent.
     */
    public int containerId;

    private void setupContent() {
        FrameLayout container = new FrameLayout(this);
        container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        containerId = ViewIdGenerator.generateViewId();
        container.setId(containerId);
        Intent intent = getIntent();
        // A null intent ends the activity before any fragment or receiver is set up.
        if (intent == null) {
            finish();
            return;
        }
        // A missing duration defaults to 0.
        int audioDuration = intent.getIntExtra("audio_duration", 0);
        String recordPath = intent.getStringExtra("record_path");
        String imagePath = intent.getStringExtra("image_path");
        Message message = (Message) intent.getSerializableExtra("message");
        DetailMsgModel msgModel = new DetailMsgModel(audioDuration,imagePath,recordPath,message);
        detailFragment = new DetailFragment();
        // The conversation is taken from the model's message, so the message extra is needed here.
        detailFragment.setConversation(msgModel.getMessage().conversation());
        // The detail item is added before the member list, which fixes their order in the adapter;
        // both are added before the fragment is committed.
        detailFragment.getAdapter().addModel(msgModel,false);
        MembersListModel memberListModel = new MembersListModel(msgModel.getMessage().conversation().conversationId());
        detailFragment.getAdapter().addModel(memberListModel,false);
        this.getSupportFragmentManager().beginTransaction().add(containerId, detailFragment, "ContactFragment").commit();
        setContentView(container);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("insert_new_message");
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver,intentFilter);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }

    /**
     * Drops broadcasts whose message extra is missing or not a Message, and any that arrive while
     * the fragment is null.
     */
    BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Serializable panServerNode = intent.getSerializableExtra("message");
            if(panServerNode!= null && detailFragment != null && panServerNode instanceof Message){
                detailFragment.onNewMessage((Message) panServerNode);

            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so that no broadcasts reach the fragment after the
        // activity is torn down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        super.onDestroy();
    }
}
