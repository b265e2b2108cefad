package unnamed;

import android.text.TextUtils;

/**
 * 通讯录里的一个联系人. priority 大于 0 的是最近联系人 (数值越大越近), 同一 priority 的多人是一个组.
 * 搜索时 customName/customNumber 是带高亮的名字和号码.
 */
public class LinkmanModel extends AbsContactModel {

    private final String name;
    private final String pinyin;
    private final String phone;
    private final String photoUri;
    private final String contactId;
    private long priority;
    private String avatarUrl;
    private boolean highlighted;
    private CharSequence customName;
    private CharSequence customNumber;

    public LinkmanModel(String name, String pinyin, String phone, String photoUri, String contactId) {
        this.name = name;
        this.pinyin = pinyin;
        this.phone = phone;
        this.photoUri = photoUri;
        this.contactId = contactId;
    }

    public LinkmanModel(LinkmanModel other) {
        this(other.name, other.pinyin, other.phone, other.photoUri, other.contactId);
        priority = other.priority;
        avatarUrl = other.avatarUrl;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getPhone() {
        return phone;
    }

    /** 通讯录头像的 uri; 为空或 "0" 时没有头像. */
    public String getPhotoUri() {
        return photoUri;
    }

    public String getContactId() {
        return contactId;
    }

    public long getPriority() {
        return priority;
    }

    public void setPriority(long priority) {
        this.priority = priority;
    }

    public boolean isLatelyUsed() {
        return priority > 0;
    }

    /** 列表和索引条上的字母: 拼音首字母的大写, 不是字母时为 "#". */
    public String getDisplayLetter() {
        char first = TextUtils.isEmpty(pinyin) ? '#' : Character.toUpperCase(pinyin.charAt(0));
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }

    /** 只有最近联系人可以滑动删除. */
    public boolean isDeletable() {
        return isLatelyUsed();
    }

    public boolean hasCustomName() {
        return highlighted;
    }

    public CharSequence getCustomName() {
        return customName;
    }

    public CharSequence getCustomNumber() {
        return customNumber;
    }

    /** 设上搜索结果的高亮名字和号码. */
    public void setHighlight(CharSequence name, CharSequence number) {
        customName = name;
        customNumber = number;
        highlighted = true;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
