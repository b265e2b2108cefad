/*
 * Runs a contact picker where the user chooses up to 10 recipients for an audio clip and an
 * optional image, then broadcasts the send. Callers set the media with the chained setters before
 * the view is created: onCreateView broadcasts "send_media" with those values, and setupViews
 * shows them in SendView. setupViews starts ContactLoadTask, which copies the loader's lists and
 * maps into this fragment and binds the adapter and sidebars on the UI thread. A loading overlay
 * appears only if that binding takes longer than 300 ms. The selection lives in selectedModels and
 * selectedPhones, both keyed by phone, with SendView's count and SelectedPeopleView updated
 * alongside them. The back key is handled in layers, ending in a delayed "give_up_send" broadcast.
 */
package com.sytefen.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytefen.HaloApplication;
import com.sytefen.R;
import com.sytefen.contact.AlphabetSidebar;
import com.sytefen.contact.SubSidebar;
import com.sytefen.model.ImageModel;
import com.sytefen.view.SelectView;
import com.sytefen.view.SelectedPeopleView;
import com.sytefen.view.SendView;
import com.sytefen.view.dialog.NiftyDialogBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import unnamed.AbsContactModel;
import unnamed.Constants3;
import unnamed.ContactAdapter;
import unnamed.ContactLoader;
import unnamed.DialogStyler;
import unnamed.DisplayUtils;
import unnamed.AnalyticsHelper;
import unnamed.AppPreferences;
import unnamed.GroupModel;
import unnamed.GroupViewHolder;
import unnamed.LetterContactModel;
import unnamed.LinkmanModel;
import unnamed.ContactViewHolder2;
import unnamed.MainThreadHandler;
import unnamed.ThreadPools;
import unnamed.ViewIdGenerator;

/**
 * The adapter, SendView, SelectedPeopleView and SelectView all receive this fragment, so the
 * public methods below are the surface they can call back into.
 */
public class ContactFragment extends Fragment {
    public static final String TAG = "ContactFragment";

    private RecyclerView contactList;
    private ContactViewHolder2 linkmanHolder;
    private GroupViewHolder multiLinkmanHolder;

    private ViewGroup rootView;
    private GestureDetector gestureDetector;

    /**
     * Static and shared by every instance. ContactLoadTask overwrites it on each run, and it keeps
     * its last value after the view is destroyed.
     */
    public static Map<Long, String> groupNames;
    /**
     * The loader's sorted contacts, exposed only through getContactModelsWithoutLatelyUsed.
     */
    private List<AbsContactModel> contactModelsWithoutLatelyUsed;

    /**
     * The media fields are read once, in onCreateView and setupViews, so setting them after the
     * view exists changes nothing on screen.
     */
    private ImageModel imageModel;
    private String audioPath;
    private long audioDuration;

    /**
     * Points at the fragment whose view currently exists: set in onCreateView, nulled in
     * onDestroyView.
     */
    public static ContactFragment instance;

    /**
     * These sidebar and list structures stay null until ContactLoadTask assigns them, which
     * happens before the sidebar receives any letters to select.
     */
    private List<AbsContactModel> contactModels;
    private List<String> sideBarLetters;
    private Map<String, Integer> sideBarIndexMap;
    private Map<String, List<String>> sideBarSubSideBarMap;
    private Map<String, Integer> subSideBarIndexMap;

    private ContactAdapter adapter;
    private SendView sendView;

    private ContactLoadTask contactLoader;

    private View shadowView;

    private AlphabetSidebar alphabetSidebar;
    private SubSidebar subSidebar;
    private View titleView;
    private SelectedPeopleView selectedPeopleView;
    private TextView floatTip;

    /**
     * Static, so the give-up dialog appears at most once per process. After that, back presses go
     * straight to the give-up broadcast.
     */
    private static boolean giveUpDialogAllowed = true;

    /**
     * Keyed by phone number, so picking the same number through a single row and through a group
     * never counts it twice.
     */
    private Map<String, LinkmanModel> selectedModels = new HashMap<>();
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Both are created by createLoadingView and cleared by ContactLoadTask once the contacts are
     * bound.
     */
    private ObjectAnimator loadingAnimator;
    private View loadingView;

    private SelectView selectView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_contact, container, false);
        findViews();
        instance = this;
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // Drops any selection held from an earlier view of this same fragment instance.
        selectedModels.clear();

        // Must run after findViews, because setupViews may run the load task inline, and that task
        // touches the adapter and both sidebars at once.
        setupViews();

        //要在注册广播之前发送
        Intent intent = new Intent();
        intent.setAction("send_media");
        intent.putExtra("audio_path", audioPath);
        if (imageModel != null) {
            intent.putExtra("image_path", imageModel.getPath());
        }
        intent.putExtra("audio_duration", audioDuration);
        localBroadcastManager.sendBroadcast(intent);
        isSendPending = false;

        // Registered only now, so a contacts-load broadcast reruns the task only after the first
        // load has already been started by setupViews.
        localBroadcastManager.registerReceiver(contactsLoadReceiver, new IntentFilter("notify_contacts_load_succeed"));
        return rootView;
    }

    /**
     * Registered by ContactLoadTask each time it binds data, and unregistered in onDestroyView. It
     * only redraws rows so that newly loaded user data shows up.
     */
    private BroadcastReceiver userLoadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * LocalBroadcastManager delivers on the main thread, so the task runs inline here and its
     * runOnUiThread block executes at once.
     */
    private BroadcastReceiver contactsLoadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            contactLoader.run();
        }
    };

    private void findViews() {
        sendView = (SendView) rootView.findViewById(R.id.send_view);
        contactList = (RecyclerView) rootView.findViewById(R.id.contact_list);
        alphabetSidebar = (AlphabetSidebar) rootView.findViewById(R.id.alphabet_sidebar);
        subSidebar = (SubSidebar) rootView.findViewById(R.id.subsidebar);
        titleView = rootView.findViewById(R.id.fragment_contact_title);
        selectedPeopleView = (SelectedPeopleView) rootView.findViewById(R.id.fragment_contact_selectedPeopleView);
        floatTip = (TextView) rootView.findViewById(R.id.fragment_contact_floatTip);
        shadowView = rootView.findViewById(R.id.fragment_contact_shadowBg);
    }

    public void clickLinkman(LinkmanModel lm) {
        toggleLinkman(lm, true);
    }

    /**
     * Adding stops at 10 people: with 10 selected, an 11th shows the limit toast and returns
     * without changing anything or refreshing. Pass refresh=false to change the selection without
     * redrawing the list.
     */
    public void toggleLinkman(LinkmanModel lm, boolean refresh) {
        String phone = lm.getPhone();
        if (selectedPhones.contains(phone)) {
            selectedModels.remove(phone);
            selectedPhones.remove(phone);
            sendView.decrementPeople();
            selectedPeopleView.removeModel(lm);
        } else {
            if (selectedModels.size() >= 10) {
                Toast.makeText(getActivity(), R.string.selcted_people_limit, Toast.LENGTH_SHORT).show();
                return;
            }
            selectedModels.put(phone, lm);
            selectedPhones.add(phone);
            sendView.incrementPeople();
            selectedPeopleView.addModel(lm);
        }
        if (refresh)
            adapter.notifyDataSetChanged();
    }

    /**
     * The SelectView is created on first use, added full-size over the root, and reused after
     * that. Each call rebinds it to the tapped group holder and its screen rect.
     */
    public void showMultiLinkman(GroupViewHolder multiLinkmanHolder, Rect rect) {
        this.multiLinkmanHolder = multiLinkmanHolder;
        if (selectView == null) {
            selectView = createSelectView();
            rootView.addView(selectView);
        }
        selectView.bindHolder(this.multiLinkmanHolder, rect);
        selectView.expand();
    }

    /**
     * Selection is all-or-nothing. With 8 people selected and a group of 4 where 1 is already
     * chosen, num2select is 3 and 8+3=11 exceeds 10, so nothing is added. Otherwise only the
     * missing members are added. In the else branch, every selected member is removed.
     */
    public void toggleGroupSelection(GroupModel mlm) {
        int state = mlm.getCheckState(selectedPhones);
        List<LinkmanModel> models = mlm.getModels();
        // 2: every member of the group is already selected
        if (state != 2) {
            int num2select = 0;
            for (LinkmanModel model : models) {
                if (!selectedPhones.contains(model.getPhone()))
                    num2select++;
            }
            if (selectedPhones.size() + num2select > 10) {
                Toast.makeText(getActivity(), R.string.selcted_people_limit, Toast.LENGTH_SHORT).show();
                // Redraws the rows even though nothing changed, so the group row shows its
                // unchanged state.
                adapter.notifyDataSetChanged();
                return;
            }

            List<LinkmanModel> add = new ArrayList<>(models.size());
            for (LinkmanModel lm : models) {
                if (!selectedPhones.contains(lm.getPhone())) {
                    selectedModels.put(lm.getPhone(), lm);
                    selectedPhones.add(lm.getPhone());
                    add.add(lm);
                }
            }

            sendView.addPeople(add.size());
            selectedPeopleView.addModels(add);
        } else {
            int count = 0;
            for (LinkmanModel lm : models) {
                if (selectedPhones.contains(lm.getPhone())) {
                    selectedPhones.remove(lm.getPhone());
                    selectedModels.remove(lm.getPhone());
                    count++;
                }
            }
            sendView.removePeople(count);
            // Receives the whole group list, including members that were not selected.
            selectedPeopleView.removeModels(models);
        }
        adapter.notifyDataSetChanged();
    }

    public void updateSubSidebar(String key) {
        if (subSidebar != null) {
            // An unknown key yields null, and that null is passed through to the sub-sidebar as
            // is.
            List<String> subLetter = sideBarSubSideBarMap.get(key);
            subSidebar.setSubLetters(subLetter);
        }
    }

    public void showSubSidebar() {
        subSidebar.setVisibility(View.VISIBLE);
    }

    public void hideSubSidebar() {
        subSidebar.setVisibility(View.GONE);
    }

    /**
     * Sets the floating tip and the sidebar highlight from the item at index. Lately-used items
     * map to the "@" sidebar entry and the search item maps to "搜索". Nothing changes when the
     * adapter has no item there.
     */
    private void updateFloatTip(int index) {
        AbsContactModel model = adapter.getContact(index);
        if (model != null) {
            switch (model.getItemType()) {
                case 0: // linkman
                    LinkmanModel linkmanModel = (LinkmanModel) model;
                    if (linkmanModel.isLatelyUsed()) {
                        floatTip.setText(getActivity().getString(R.string.lately_contact));
                        alphabetSidebar.selectLetter("@");
                    } else {
                        floatTip.setText(linkmanModel.getDisplayLetter());
                        alphabetSidebar.selectLetter(linkmanModel.getDisplayLetter());
                    }
                    floatTip.setVisibility(View.VISIBLE);
                    break;
                case 2: // letter header
                    String letter = ((LetterContactModel) model).getLetter();
                    floatTip.setText(letter);
                    floatTip.setVisibility(View.VISIBLE);
                    break;
                case 1:
                case 3: // lately used entries
                    floatTip.setText(getActivity().getString(R.string.lately_contact));
                    floatTip.setVisibility(View.VISIBLE);
                    alphabetSidebar.selectLetter("@");
                    break;
                case 4: // search
                    floatTip.setVisibility(View.GONE);
                    alphabetSidebar.selectLetter("搜索");
                    break;
                default:
                    break;
            }
            // At the very top of the list the tip is always hidden, whatever the item type.
            if (((LinearLayoutManager) contactList.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0) {
                floatTip.setVisibility(View.GONE);
            }
        }
    }

    public void setSidebarVisible(boolean visible) {
        alphabetSidebar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityCreated(@NonNull Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog is shown only when no network is available at creation. Its confirm button
        // opens wireless settings with request code 1111 and closes the dialog.
        if (!DisplayUtils.isNetworkAvailable(getActivity())) {
            final NiftyDialogBuilder builder = NiftyDialogBuilder.getInstance(getActivity());
            DialogStyler.applyStyle(builder, getActivity());
            builder.withTitle((CharSequence) getActivity().getString(R.string.not_connected))
                    .withoutMessage()
                    .withConfirmText((CharSequence) getActivity().getString(R.string.configure_network))
                    .setConfirmClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DisplayUtils.openWirelessSettings(getActivity(), 1111);
                            builder.cancel();
                        }
                    })
                    .show();
        }
    }

    /**
     * Double-tapping the title bar jumps the list to its first item and refreshes the tip for that
     * position.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        public boolean onDoubleTap(MotionEvent e) {
            ((LinearLayoutManager) contactList.getLayoutManager()).scrollToPositionWithOffset(0, 0);
            updateFloatTip(0);
            return true;
        }
    };

    boolean isSendPending = false;

    /**
     * Only entries with a non-empty phone are sent. Exactly one such person is promoted to recent
     * as a copied LinkmanModel; zero or several are promoted as one copied GroupModel. Then
     * selectedModels is cleared and the send, optional album save and image cleanup broadcasts go
     * out in that order.
     */
    public void send() {
        AnalyticsHelper.logEvent(getActivity(), "send_topic");
        List<String> people;
        if (selectedModels.size() == 0) {
            people = new ArrayList<>();
        } else {
            people = new ArrayList<>();
            List<LinkmanModel> latelyPeople = new ArrayList<>();
            for (Map.Entry<String, LinkmanModel> elm : selectedModels.entrySet()) {
                LinkmanModel lm = elm.getValue();
                if (!TextUtils.isEmpty(lm.getPhone())) {
                    people.add(lm.getPhone());
                    latelyPeople.add(lm);
                }
            }
            if (latelyPeople.size() == 1) {
                // Copies are promoted so that the loader's recent list does not hold the same
                // objects the selection used.
                ContactLoader.getInstance().promoteRecent((AbsContactModel) new LinkmanModel(latelyPeople.get(0)));
            } else {
                GroupModel mlm = new GroupModel();
                for (LinkmanModel lm : latelyPeople) {
                    mlm.addLinkman(new LinkmanModel(lm));
                }
                ContactLoader.getInstance().promoteRecent((AbsContactModel) mlm);
            }
        }

        selectedModels.clear();

        Intent sendIntent = new Intent();
        sendIntent.setAction("send_ding");
        // people is always built as an ArrayList, so this cast holds.
        sendIntent.putStringArrayListExtra("selected_people", (ArrayList<String>) people);
        localBroadcastManager.sendBroadcast(sendIntent);

        // The image is saved only when the auto-save preference is on and the image has a
        // non-empty path.
        if (AppPreferences.getInstance(getActivity()).isAutoSavePhoto() && imageModel != null && !TextUtils.isEmpty(imageModel.getPath())) {
            Intent saveAction = new Intent("action_save_image_to_album");
            saveAction.putExtra("image_path", imageModel.getPath());
            localBroadcastManager.sendBroadcast(saveAction);
        }

        Intent intent2 = new Intent("clean_image_model");
        localBroadcastManager.sendBroadcast(intent2);
    }

    @Override
    public void onDestroyView() {
        instance = null;
        localBroadcastManager.unregisterReceiver(userLoadReceiver);
        localBroadcastManager.unregisterReceiver(contactsLoadReceiver);
        // Releases the application-wide audio player together with this view.
        HaloApplication.getInstance().getAudioMagician().release();
        super.onDestroyView();
    }

    /**
     * The three setters return this so they can be chained. All must be called before onCreateView
     * to take effect.
     */
    public ContactFragment setImageModel(ImageModel imageModel) {
        this.imageModel = imageModel;
        return this;
    }

    public ContactFragment setAudioPath(String path) {
        this.audioPath = path;
        return this;
    }

    public ContactFragment setAudioDuration(long duration) {
        this.audioDuration = duration;
        return this;
    }

    /**
     * Returns a new list, so callers can change it freely. Its order follows HashMap iteration,
     * not the order of selection.
     */
    public List<LinkmanModel> getSelectedPeople() {
        List<LinkmanModel> people = new ArrayList<>(selectedModels.size());
        for (Map.Entry<String, LinkmanModel> lm : selectedModels.entrySet()) {
            people.add(lm.getValue());
        }

        return people;
    }

    /**
     * Holds the fragment weakly, so a run queued on the executor does not keep a destroyed
     * fragment alive. The fragment is then simply skipped.
     */
    static class ContactLoadTask implements Runnable {
        WeakReference<ContactFragment> fragmentRef;

        ContactLoadTask(final ContactFragment contactFragment) {
            fragmentRef = new WeakReference<>(contactFragment);
        }

        @Override
        public void run() {
            ContactLoader mContactLoader = ContactLoader.getInstance();
            // The loader's data is read first, on whatever thread runs the task, before checking
            // whether the fragment still exists.
            final List<AbsContactModel> contactModels = mContactLoader.getDisplayList();
            final List<String> sideBarLetters = mContactLoader.getSideBarLetters();
            final Map<String, Integer> sideBarIndexMap = mContactLoader.getSideBarIndexMap();
            final Map<String, List<String>> sideBarSubSideBarMap = mContactLoader.getSubSideBarMap();
            final Map<String, Integer> subSideBarIndexMap = mContactLoader.getLetterIndexMap();
            final Map<Long, String> groupNames = mContactLoader.getPriorityNames();
            final List<AbsContactModel> contactModelWithoutLatelyUsed = mContactLoader.getSortedContacts();

            final ContactFragment contactFragment = fragmentRef.get();
            if (contactFragment == null)
                return;

            contactFragment.contactModels = contactModels;
            contactFragment.sideBarLetters = sideBarLetters;
            contactFragment.sideBarIndexMap = sideBarIndexMap;
            contactFragment.sideBarSubSideBarMap = sideBarSubSideBarMap;
            contactFragment.subSideBarIndexMap = subSideBarIndexMap;
            // Static field: written even if this fragment's activity is already gone.
            ContactFragment.groupNames = groupNames;
            contactFragment.contactModelsWithoutLatelyUsed = contactModelWithoutLatelyUsed;

            Activity activity = contactFragment.getActivity();
            if (activity != null) {
                // View updates are posted to the UI thread because the task may be running on the
                // parallel executor.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contactFragment.adapter.setContacts(contactFragment.contactModels);
                        contactFragment.alphabetSidebar.setSideBarLetters(contactFragment.sideBarLetters);
                        contactFragment.subSidebar.setSubSideBarIndexMap(contactFragment.subSideBarIndexMap);
                        contactFragment.localBroadcastManager.registerReceiver(contactFragment.userLoadReceiver, new IntentFilter("user_load_succeed_action"));
                        // Cancels the delayed overlay. If data is bound within 300 ms of
                        // setupViews, the overlay never appears.
                        MainThreadHandler.removeCallback(contactFragment.showLoadingRunnable);
                        // Both are null when the overlay was never shown, so each is checked
                        // before cleanup.
                        if (contactFragment.loadingAnimator != null) {
                            contactFragment.loadingAnimator.end();
                            contactFragment.loadingAnimator = null;
                        }
                        if (contactFragment.loadingView != null) {
                            contactFragment.rootView.removeView(contactFragment.loadingView);
                        }
                    }
                });
            }
        }
    }

    /**
     * createLoadingView assigns loadingAnimator, so it must run before the start call below.
     */
    private Runnable showLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            loadingView = createLoadingView();
            rootView.addView(loadingView);
            loadingAnimator.start();
        }
    };

    /**
     * Returns true only when an open swipe row was actually closed, and forgets that holder.
     * handleKeyDown uses the result to consume the back press.
     */
    private boolean hideMultiLinkman() {
        boolean ret = false;
        if (multiLinkmanHolder != null && multiLinkmanHolder.getSwipeLayout().isOpen()) {
            multiLinkmanHolder.getSwipeLayout().close();
            multiLinkmanHolder = null;
            ret = true;
        }
        return ret;
    }

    private boolean hideLinkmanHolder() {
        boolean ret = false;
        if (linkmanHolder != null && linkmanHolder.getSwipeLayout().isOpen()) {
            linkmanHolder.getSwipeLayout().close();
            linkmanHolder = null;
            ret = true;
        }
        return ret;
    }

    /**
     * Keeps at most one swipe row open: the single-contact row is always closed, and the group row
     * only when a different holder is opening.
     */
    public void switchMultiLinkman(GroupViewHolder holder) {
        hideLinkmanHolder();
        if (multiLinkmanHolder != holder) {
            hideMultiLinkman();
            multiLinkmanHolder = holder;
        }
    }

    public void switchLinkmanHolder(ContactViewHolder2 holder) {
        hideMultiLinkman();
        if (linkmanHolder != holder) {
            hideLinkmanHolder();
            linkmanHolder = holder;
        }
    }

    /**
     * Order of back handling: collapse SelectView, close one open swipe row, show the give-up
     * dialog once, then schedule the give-up broadcast. Because || short-circuits, only one swipe
     * row closes per press. Returning false lets the caller go on with its own back handling.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (selectView != null && selectView.getVisibility() == View.VISIBLE) {
                selectView.collapse();
                return true;
            }
            if (hideMultiLinkman() || hideLinkmanHolder()) {
                return true;
            }
            if (showGiveUpDialog()) {
                return true;
            }

            sendGiveUpBroadcast();
        }

        return false;
    }

    private void sendGiveUpBroadcast() {
        Runnable runnable = new Runnable() {
            // Uses the application's LocalBroadcastManager so the delayed send still works after
            // this fragment's activity is gone.
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(HaloApplication.getInstance());

            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction("give_up_send");
                localBroadcastManager.sendBroadcast(intent);
            }
        };
        // Sent 500 ms later on the main looper, not at once.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, 500L);
    }

    /**
     * Returns false once the dialog has been shown in this process. Confirming closes the dialog,
     * finishes the activity and schedules the give-up broadcast.
     */
    private boolean showGiveUpDialog() {
        if (giveUpDialogAllowed) {
            giveUpDialogAllowed = false;
            final NiftyDialogBuilder builder = NiftyDialogBuilder.getInstance(getActivity());
            DialogStyler.applyStyle(builder, getActivity());
            builder.withTitle((CharSequence) getString(R.string.give_up_audio)).withoutMessage()
                    .withConfirmText((CharSequence) getString(R.string.confirm))
                    .withCancelText((CharSequence) getString(R.string.cancel))
                    .setConfirmClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            builder.cancel();
                            getActivity().finish();
                            sendGiveUpBroadcast();
                        }
                    })
                    .setCancelClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            builder.cancel();
                        }
                    })
                    .show();
            return true;
        }
        return false;
    }

    public ContactAdapter getAdapter() {
        return adapter;
    }

    public List<AbsContactModel> getContactModelsWithoutLatelyUsed() {
        return contactModelsWithoutLatelyUsed;
    }

    public void setShadowVisible(boolean visible) {
        shadowView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setupViews() {
        // The overlay appears only if the contacts are still not bound 300 ms from now;
        // ContactLoadTask cancels this callback.
        MainThreadHandler.postDelayed(showLoadingRunnable, 300L);

        //联系人列表
        adapter = new ContactAdapter(this);

        contactLoader = new ContactLoadTask(this);
        // While the loader is still busy, the task runs on the executor so its getters do not
        // block the main thread; otherwise it runs inline.
        if (ContactLoader.getInstance().isLoading()) {
            ThreadPools.getParallelExecutor().execute(contactLoader);
        } else {
            contactLoader.run();
        }

        gestureDetector = new GestureDetector(getActivity(), gestureListener);
        titleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Every touch on the title is consumed after the detector sees it, so the title
                // never passes touches on.
                return true;
            }
        });

        selectedPeopleView.setContactFragment(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        contactList.setLayoutManager(layoutManager);

        contactList.setAdapter(adapter);
        // Any scroll refreshes the tip from the first visible item, hides the sub-sidebar, closes
        // open swipe rows and hides the keyboard.
        contactList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager manager = (LinearLayoutManager) contactList.getLayoutManager();
                int firstVisible = manager.findFirstVisibleItemPosition();

                updateFloatTip(firstVisible);
                hideSubSidebar();
                hideMultiLinkman();
                hideLinkmanHolder();
                DisplayUtils.hideInputMethod(getActivity());
            }
        });

        //图片
        if (imageModel != null) {
            // An empty path, or one not containing the HTTP prefix, counts as local: its bitmap is
            // shown, or null when there is none. A path containing the prefix is handed over as an
            // image path.
            if (TextUtils.isEmpty(imageModel.getPath()) || !imageModel.getPath().contains(Constants3.HTTP_PREFIX)) {
                if (imageModel.getBitmap() != null) {
                    sendView.setPhoto(imageModel.getBitmap());
                } else {
                    sendView.setPhoto(null);
                }

            } else {
                sendView.setImagePath(imageModel.getPath());
            }
        } else {
            sendView.setPhoto(null);
        }

        //录音
        sendView.setRecordFilePath(audioPath);
        sendView.setRecordDuration(audioDuration);
        sendView.setContactFragment(this);
        sendView.setOnSendListener(new SendView.OnSendListener() {
            @Override
            public void onSendStart() {
                ContactFragment.this.send();
            }
        });

        alphabetSidebar.setAlphabetScrollListener(new AlphabetSidebar.AlphabetScrollListener() {
            @Override
            public void onLetterSelected(int idx) {
                // Turns the touched sidebar index into its key, then its list position. That
                // position is scrolled to the top and drives the tip and the sub-sidebar for the
                // key.
                String key = sideBarLetters.get(idx);
                int position = sideBarIndexMap.get(key);
                ((LinearLayoutManager) contactList.getLayoutManager()).scrollToPositionWithOffset(position, 0);
                updateFloatTip(position);
                updateSubSidebar(key);
                showSubSidebar();
            }
        });

        subSidebar.setSubSidebarScrollListener(new SubSidebar.SubSidebarScrollListener() {
            @Override
            public void onSubSidebarScroll(int position) {
                ((LinearLayoutManager) contactList.getLayoutManager()).scrollToPositionWithOffset(position, floatTip.getHeight());
            }
        });
    }

    /**
     * Full-size and clickable, so touches on the overlay do not fall through to the list below.
     */
    private SelectView createSelectView() {
        SelectView sv = new SelectView(getActivity());
        sv.setContactFragment(this);
        sv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        sv.setClickable(true);
        sv.setLongClickable(true);
        return sv;
    }

    /**
     * Builds the overlay around an invisible 0x0 anchor centered in the view with 10 dp margins.
     * The 40 dp spinner sits above it and the text below, leaving a 20 dp gap.
     */
    private View createLoadingView() {
        Context context = getActivity();

        RelativeLayout loading = new RelativeLayout(context);
        loading.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        View anchor = new View(context);
        anchor.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams anchorLP = new RelativeLayout.LayoutParams(0, 0);
        anchorLP.topMargin = anchorLP.bottomMargin = DisplayUtils.dpToPx(context, 10f);
        anchorLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        anchor.setLayoutParams(anchorLP);
        int anchorId = ViewIdGenerator.generateViewId();
        anchor.setId(anchorId);

        View img = new View(context);
        img.setBackgroundResource(R.drawable.loading);
        final int dp40 = DisplayUtils.dpToPx(context, 40f);
        RelativeLayout.LayoutParams imgLP = new RelativeLayout.LayoutParams(dp40, dp40);
        imgLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imgLP.addRule(RelativeLayout.ABOVE, anchorId);
        img.setLayoutParams(imgLP);

        TextView text = new TextView(context);
        text.setText(getString(R.string.loadding_contact));
        text.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams textLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textLP.addRule(RelativeLayout.BELOW, anchorId);
        text.setLayoutParams(textLP);

        loading.addView(anchor);
        loading.addView(img);
        loading.addView(text);

        // 0 to 3600 degrees over 5000 ms is ten turns per cycle, or 720 degrees a second. The
        // cycle restarts forever until ContactLoadTask ends it.
        loadingAnimator = ObjectAnimator.ofFloat(img, "rotation", 0f, 3600f);
        loadingAnimator.setRepeatMode(ValueAnimator.RESTART);
        loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        loadingAnimator.setDuration(5000);

        return loading;
    }

    /**
     * Declared last but initialized at construction, before any lifecycle call. Group rows check
     * membership against this set, and the toggle methods keep it equal to selectedModels' keys.
     */
    public HashSet<String> selectedPhones = new HashSet<>();
}
