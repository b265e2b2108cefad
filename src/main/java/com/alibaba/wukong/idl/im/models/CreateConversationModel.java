/*
 * Carries the data for IDLConversationService.create: a list of open ids plus title, icon,
 * extension, tag and type. decode fills these fields by index.
 */
package com.alibaba.wukong.idl.im.models;

import java.util.List;
import java.util.Map;

import unnamed.Decodable;
import unnamed.FieldIndex;

public final class CreateConversationModel implements Decodable {
    @FieldIndex(index = 1)
    public List<Long> openIds;

    @FieldIndex(index = 2)
    public String title;

    @FieldIndex(index = 3)
    public String icon;

    @FieldIndex(index = 4)
    public Map<String, String> extension;

    @FieldIndex(index = 5)
    public Long tag;

    /**
     * 会话的类型
     */
    @FieldIndex(index = 6)
    public Integer type;

    @Override
    public void decode(int index, Object value) {
        // openIds and extension come from unchecked casts, so a list holding Integer values
        // instead of Long passes here and fails later when an element is read as a Long.
        switch (index) {
            case 1:
                this.openIds = (List<Long>) value;
                break;
            case 2:
                this.title = (String) value;
                break;
            case 3:
                this.icon = (String) value;
                break;
            case 4:
                this.extension = (Map<String, String>) value;
                break;
            case 5:
                this.tag = (Long) value;
                break;
            case 6:
                this.type = (Integer) value;
                break;
        }

    }
}
