/*
 * Wraps a single list of DeliveryMessageReadStatusModel entries, set by decode at index 1.
 */
package com.alibaba.wukong.idl.im.models;

import java.util.List;

import unnamed.Decodable;
import unnamed.FieldIndex;

public final class MessageReadStatusListModel implements Decodable {

    @FieldIndex(index=1)
    public List<DeliveryMessageReadStatusModel> readStatusList;

    @Override
    public void decode(int index, Object value) {
        switch(index) {
        case 1:
            // Unchecked generic cast: only the List type is checked here, so a wrong element type
            // fails later when an element is read.
            readStatusList = (List<DeliveryMessageReadStatusModel>)value;
            break;
        default:
            break;
        }
    }
}
