/*
 * Groups a list of CloudSettingModel entries with a Long latestVersion.
 */
package com.alibaba.wukong.idl.im.models;

import java.util.List;

import unnamed.Decodable;
import unnamed.FieldIndex;

public final class CloudSettingPushModel implements Decodable {

    @FieldIndex(index = 1)
    public List<CloudSettingModel> cloudSettings;

    @FieldIndex(index = 2)
    public Long latestVersion;

    @Override
    public void decode(int index, Object value) {
        switch (index) {
            case 1:
                // The list cast is unchecked, so its elements are not verified here and fail only
                // when one is read as a CloudSettingModel.
                this.cloudSettings = (List<CloudSettingModel>) value;
                break;
            case 2:
                this.latestVersion = (Long) value;
                break;
        }
    }
}
