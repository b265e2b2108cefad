/*
 * Wraps a list of NoticeModel entries, which decode assigns from index 1; other indexes are
 * ignored.
 */
package com.alibaba.wukong.idl.im.models;

import java.util.List;

import unnamed.Decodable;
import unnamed.FieldIndex;

public final class NoticeListModel implements Decodable {

    @FieldIndex(index=1)
    public List<NoticeModel> noticeModels;

    @Override
    public void decode(int index, Object value) {
        switch(index) {
        case 1:
            // Unchecked cast; element types are not verified until elements are used.
            noticeModels = (List<NoticeModel>)value;
            break;
        default:
            break;
        }
    }
}
