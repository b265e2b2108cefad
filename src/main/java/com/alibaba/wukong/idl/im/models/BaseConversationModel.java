/*
 * Holds the core data of one conversation: id, type, member count, title, icon, two string maps,
 * creation time, notification setting, tag and sort value. ConversationModel wraps it together
 * with its lastMessages list.
 */
package com.alibaba.wukong.idl.im.models;

import java.util.Map;

import unnamed.Decodable;
import unnamed.FieldIndex;

public final class BaseConversationModel implements Decodable {
    @FieldIndex(index = 1)
    public String conversationId;
    @FieldIndex(index = 2)
    public Integer type;
    @FieldIndex(index = 3)
    public Integer memberCount;
    @FieldIndex(index = 4)
    public String title;
    @FieldIndex(index = 5)
    public String icon;
    /**
     * extension and memberExtension are both Map<String, String>, filled by unchecked casts at
     * indexes 6 and 8.
     */
    @FieldIndex(index = 6)
    public Map<String, String> extension;
    @FieldIndex(index = 7)
    public Long createAt;
    @FieldIndex(index = 8)
    public Map<String, String> memberExtension;
    @FieldIndex(index = 9)
    public Integer notificationOff;
    @FieldIndex(index = 10)
    public Long tag;
    /**
     * sort also appears in ConversationPrivateModel as a Long, but at index 2 there.
     */
    @FieldIndex(index = 11)
    public Long sort;

    @Override
    public void decode(int index, Object value) {
        // Eleven cases mirror indexes 1 to 11, and any other index leaves the object unchanged.
        // Integer and Long fields are not interchangeable, so a Long for memberCount or an Integer
        // for sort throws ClassCastException.
        switch (index) {
            case 1:
                this.conversationId = (String) value;
                break;
            case 2:
                this.type = (Integer) value;
                break;
            case 3:
                this.memberCount = (Integer) value;
                break;
            case 4:
                this.title = (String) value;
                break;
            case 5:
                this.icon = (String) value;
                break;
            case 6:
                this.extension = (Map<String, String>) value;
                break;
            case 7:
                this.createAt = (Long) value;
                break;
            case 8:
                this.memberExtension = (Map<String, String>) value;
                break;
            case 9:
                this.notificationOff = (Integer) value;
                break;
            case 10:
                this.tag = (Long) value;
                break;
            case 11:
                this.sort = (Long) value;
                break;
        }

    }
}
