package unnamed;

import android.text.TextUtils;

/**
 * 通讯录里的一个联系人 (一个号码); priority 大于 0 的是最近联系人.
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
        this.priority = other.priority;
        this.avatarUrl = other.avatarUrl;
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

    /** 通讯录里的头像 id, "0" 或空为没有. */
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

    /** 最近联系人可以左滑删除. */
    public boolean isDeletable() {
        return isLatelyUsed();
    }

    /** 拼音首字母 (大写), 不是字母的归入 "#". */
    public String getDisplayLetter() {
        if (!TextUtils.isEmpty(pinyin)) {
            char c = Character.toUpperCase(pinyin.charAt(0));
            if (c >= 'A' && c <= 'Z') {
                return String.valueOf(c);
            }
        }
        return "#";
    }

    /** 搜索结果里带高亮的名字和号码. */
    public void highlight(CharSequence name, CharSequence number) {
        customName = name;
        customNumber = number;
        highlighted = true;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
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

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
