/*
 * Describes one cloud setting, addressed by domain id, open id, module name and key, with its
 * value held as a String and an Integer scope. CloudSettingIService sends one, and
 * CloudSettingPushModel carries a list of them.
 */
package com.alibaba.wukong.idl.im.models;

import unnamed.Decodable;
import unnamed.FieldIndex;

public final class CloudSettingModel implements Decodable {
    @FieldIndex(index = 1)
    public String domainId;

    @FieldIndex(index = 2)
    public Long openId;

    @FieldIndex(index = 3)
    public String moduleName;

    @FieldIndex(index = 4)
    public String key;

    @FieldIndex(index = 5)
    public String settingValue;

    @FieldIndex(index = 6)
    public Integer effectScope;

    @Override
    public void decode(int index, Object value) {
        // settingValue is decoded only as a String, so any typed value must arrive as text.
        // Unknown indexes are skipped.
        switch (index) {
            case 1:
                this.domainId = (String) value;
                break;
            case 2:
                this.openId = (Long) value;
                break;
            case 3:
                this.moduleName = (String) value;
                break;
            case 4:
                this.key = (String) value;
                break;
            case 5:
                this.settingValue = (String) value;
                break;
            case 6:
                this.effectScope = (Integer) value;
                break;
        }
    }
}
