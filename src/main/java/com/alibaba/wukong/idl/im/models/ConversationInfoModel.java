/*
 * Bundles a conversation id, a tag and an extension map as the single argument of
 * IDLConversationService.updateInfo. decode sets them from indexes 1 to 3 and ignores any other
 * index.
 */
package com.alibaba.wukong.idl.im.models;

import java.util.Map;

import unnamed.Decodable;
import unnamed.FieldIndex;

public final class ConversationInfoModel implements Decodable {

    @FieldIndex(index = 1)
    public String conversationId;
    @FieldIndex(index = 2)
    public Long tag;
    @FieldIndex(index = 3)
    public Map<String, String> extension;

    @Override
    public void decode(int index, Object value) {
        switch (index) {
            case 1:
                this.conversationId = (String) value;
                break;
            case 2:
                this.tag = (Long) value;
                break;
            case 3:
                // The map cast is unchecked, so entry types are not verified at this point.
                this.extension = (Map<String, String>) value;
                break;
        }
    }
}
