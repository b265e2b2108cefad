/*
 * Holds conversation fields (id, member count, title, icon, a kicked flag, tag and extension), set
 * index by index through decode. Several of these repeat BaseConversationModel fields under
 * different index numbers.
 */
package com.alibaba.wukong.idl.im.models;

import java.util.Map;

import unnamed.Decodable;
import unnamed.FieldIndex;

public final class ConversationNotificationModel implements Decodable {

    @FieldIndex(index = 1)
    public String conversationId;

    @FieldIndex(index = 2)
    public Integer memberCount;

    @FieldIndex(index = 3)
    public String title;

    @FieldIndex(index = 4)
    public String icon;

    /**
     * isKicked is a Boolean, so it stays null, not false, when index 5 is never decoded.
     */
    @FieldIndex(index = 5)
    public Boolean isKicked;

    @FieldIndex(index = 6)
    public Long tag;

    @FieldIndex(index = 7)
    public Map<String, String> extension;

    @Override
    public void decode(int index, Object value) {
        // The index order differs from BaseConversationModel, where title is 4 rather than 3, so
        // the same number means a different field in each decoder.
        switch (index) {
            case 1:
                this.conversationId = (String) value;
                break;
            case 2:
                this.memberCount = (Integer) value;
                break;
            case 3:
                this.title = (String) value;
                break;
            case 4:
                this.icon = (String) value;
                break;
            case 5:
                this.isKicked = (Boolean) value;
                break;
            case 6:
                this.tag = (Long) value;
                break;
            case 7:
                this.extension = (Map<String, String>) value;
                break;
        }

    }
}
