package unnamed;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 读通讯录和最近联系人, 排成联系人页的列表 (搜索框, 最近联系人, 按拼音分组的联系人) 和两级索引.
 * 加载时其他方法等待加载完成.
 */
public class ContactLoader {

    public static final String ACTION_LOAD_SUCCEED = "notify_contacts_load_succeed";
    public static final String SEARCH_LETTER = "搜索";
    public static final String RECENT_LETTER = "@";
    private static final int MAX_RECENTS = 10;

    private static ContactLoader instance;

    private Context context;
    private volatile boolean loading;
    private List<LinkmanModel> contacts = new ArrayList<>();
    private final List<AbsContactModel> recents = new ArrayList<>();
    private final Map<Long, String> priorityNames = new HashMap<>();

    private final List<AbsContactModel> displayList = new ArrayList<>();
    private final List<AbsContactModel> sortedContacts = new ArrayList<>();
    private final List<String> sideBarLetters = new ArrayList<>();
    private final Map<String, Integer> sideBarIndexMap = new HashMap<>();
    private final Map<String, List<String>> subSideBarMap = new HashMap<>();
    private final Map<String, Integer> letterIndexMap = new HashMap<>();

    private static class TypeModel extends AbsContactModel {
        private final int type;

        TypeModel(int type) {
            this.type = type;
        }

        @Override
        public int getItemType() {
            return type;
        }
    }

    private final AbsContactModel searchModel = new TypeModel(4);
    private final AbsContactModel recentHeader = new TypeModel(1);
    private final AbsContactModel footer = new TypeModel(5);

    public static synchronized ContactLoader getInstance() {
        if (instance == null) {
            instance = new ContactLoader();
        }
        return instance;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadContacts(Context ctx) {
        loading = true;
        synchronized (this) {
            try {
                context = ctx.getApplicationContext();
                contacts = sortContacts(queryPhoneContacts());
                LinkmanDatabase database = LinkmanDatabase.getInstance(context);
                priorityNames.clear();
                priorityNames.putAll(database.getGroupNames());
                recents.clear();
                recents.addAll(groupRecents(database.getLinkmen()));
                buildIndex();
            } finally {
                loading = false;
            }
        }
        List<String> phones = new ArrayList<>(contacts.size());
        for (LinkmanModel model : contacts) {
            phones.add(model.getPhone());
        }
        if (!phones.isEmpty()) {
            UserCache.getInstance(context).loadUsersByPhones(phones, true);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_LOAD_SUCCEED));
    }

    private List<LinkmanModel> queryPhoneContacts() {
        List<LinkmanModel> result = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID}, null, null, null);
        if (cursor == null) {
            return result;
        }
        Set<String> phones = new HashSet<>();
        while (cursor.moveToNext()) {
            String name = cursor.getString(0);
            String phone = cursor.getString(1) == null ? "" : cursor.getString(1).replaceAll("[\\s-]", "");
            if (TextUtils.isEmpty(phone) || !phones.add(phone)) {
                continue;
            }
            if (TextUtils.isEmpty(name)) {
                name = phone;
            }
            result.add(new LinkmanModel(name, PinyinUtil.toPinyin(name), phone, cursor.getString(2), cursor.getString(3)));
        }
        cursor.close();
        return result;
    }

    /**
     * 按拼音排序, 首字母不是字母的 ("#") 排在最后.
     */
    static List<LinkmanModel> sortContacts(List<LinkmanModel> models) {
        Collections.sort(models, new Comparator<LinkmanModel>() {
            @Override
            public int compare(LinkmanModel lhs, LinkmanModel rhs) {
                boolean lOther = "#".equals(lhs.getDisplayLetter());
                boolean rOther = "#".equals(rhs.getDisplayLetter());
                if (lOther != rOther) {
                    return lOther ? 1 : -1;
                }
                return lhs.getPinyin().compareTo(rhs.getPinyin());
            }
        });
        return models;
    }

    /**
     * 数据库里按 priority 降序的最近联系人: priority 相同的几个人是一组.
     */
    private static List<AbsContactModel> groupRecents(List<LinkmanModel> linkmen) {
        List<AbsContactModel> result = new ArrayList<>();
        Map<Long, GroupModel> groups = new LinkedHashMap<>();
        for (LinkmanModel linkman : linkmen) {
            GroupModel group = groups.get(linkman.getPriority());
            if (group == null) {
                group = new GroupModel();
                groups.put(linkman.getPriority(), group);
            }
            group.addLinkman(linkman);
        }
        for (GroupModel group : groups.values()) {
            result.add(group.getModels().size() == 1 ? group.getModels().get(0) : group);
        }
        return result;
    }

    /**
     * 重排列表和索引; 页面持有这些集合本身, 所以就地更新.
     */
    private void buildIndex() {
        displayList.clear();
        sortedContacts.clear();
        sideBarLetters.clear();
        sideBarIndexMap.clear();
        subSideBarMap.clear();
        letterIndexMap.clear();

        displayList.add(searchModel);
        sideBarLetters.add(SEARCH_LETTER);
        sideBarIndexMap.put(SEARCH_LETTER, 0);
        if (!recents.isEmpty()) {
            sideBarLetters.add(RECENT_LETTER);
            sideBarIndexMap.put(RECENT_LETTER, displayList.size());
            displayList.add(recentHeader);
            displayList.addAll(recents);
        }
        String letter = null;
        for (LinkmanModel model : contacts) {
            if (!model.getDisplayLetter().equals(letter)) {
                letter = model.getDisplayLetter();
                sideBarLetters.add(letter);
                sideBarIndexMap.put(letter, displayList.size());
                subSideBarMap.put(letter, new ArrayList<String>());
                displayList.add(new LetterContactModel(letter));
            }
            String first = NickHelper.firstCharOf(model.getName());
            if (!letterIndexMap.containsKey(first)) {
                letterIndexMap.put(first, displayList.size());
                subSideBarMap.get(letter).add(first);
            }
            displayList.add(model);
            sortedContacts.add(model);
        }
        displayList.add(footer);
    }

    public synchronized List<AbsContactModel> getDisplayList() {
        return displayList;
    }

    public synchronized List<AbsContactModel> getSortedContacts() {
        return sortedContacts;
    }

    public synchronized List<String> getSideBarLetters() {
        return sideBarLetters;
    }

    public synchronized Map<String, Integer> getSideBarIndexMap() {
        return sideBarIndexMap;
    }

    public synchronized Map<String, List<String>> getSubSideBarMap() {
        return subSideBarMap;
    }

    public synchronized Map<String, Integer> getLetterIndexMap() {
        return letterIndexMap;
    }

    public synchronized Map<Long, String> getPriorityNames() {
        return priorityNames;
    }

    /**
     * 发送后把这个人 (或这组人) 放到最近联系人的最前面, 最多保留 10 项.
     */
    private long lastPriority;

    public synchronized void promoteRecent(AbsContactModel model) {
        List<LinkmanModel> people = model instanceof GroupModel ? ((GroupModel) model).getModels()
                : Collections.singletonList((LinkmanModel) model);
        Set<String> phones = phonesOf(people);
        // a group is keyed by its priority: two promoted within one millisecond must not share one
        long priority = Math.max(System.currentTimeMillis(), lastPriority + 1);
        lastPriority = priority;
        for (int i = 0; i < recents.size(); i++) {
            AbsContactModel recent = recents.get(i);
            if (phonesOf(linkmenOf(recent)).equals(phones)) {
                recents.remove(i);
                long old = linkmenOf(recent).get(0).getPriority();
                if (priorityNames.containsKey(old)) {
                    saveGroupName(priority, priorityNames.remove(old));
                    LinkmanDatabase.getInstance(context).removeGroupName(old);
                }
                break;
            }
        }
        for (LinkmanModel person : people) {
            person.setPriority(priority);
        }
        recents.add(0, model);
        while (recents.size() > MAX_RECENTS) {
            recents.remove(recents.size() - 1);
        }
        List<LinkmanModel> all = new ArrayList<>();
        for (AbsContactModel recent : recents) {
            all.addAll(linkmenOf(recent));
        }
        LinkmanDatabase.getInstance(context).saveLinkmen(all);
        buildIndex();
    }

    private static List<LinkmanModel> linkmenOf(AbsContactModel model) {
        return model instanceof GroupModel ? ((GroupModel) model).getModels()
                : Collections.singletonList((LinkmanModel) model);
    }

    private static Set<String> phonesOf(List<LinkmanModel> people) {
        Set<String> phones = new HashSet<>();
        for (LinkmanModel person : people) {
            phones.add(person.getPhone());
        }
        return phones;
    }

    public synchronized boolean removeContact(LinkmanModel model) {
        return removeRecent(model);
    }

    public synchronized boolean removeGroup(GroupModel model) {
        if (removeRecent(model)) {
            priorityNames.remove(model.getId());
            LinkmanDatabase.getInstance(context).removeGroupName(model.getId());
            return true;
        }
        return false;
    }

    private boolean removeRecent(AbsContactModel model) {
        if (!recents.remove(model)) {
            return false;
        }
        LinkmanDatabase.getInstance(context).removeLinkmen(linkmenOf(model));
        buildIndex();
        return true;
    }

    public synchronized void saveGroupName(long priority, String name) {
        priorityNames.put(priority, name);
        LinkmanDatabase.getInstance(context).saveGroupName(priority, name);
    }

    public synchronized String getNameByPhone(String phone) {
        for (LinkmanModel model : contacts) {
            if (model.getPhone().equals(phone)) {
                return model.getName();
            }
        }
        return null;
    }
}
