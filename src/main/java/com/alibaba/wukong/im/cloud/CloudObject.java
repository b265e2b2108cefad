/*
 * Carries one cloud setting (module name, key, value and effect scope) and converts it to and from
 * the CloudSettingModel wire model. Converting to the model also stamps the domain id and open id
 * taken from the IMContext.
 */
package com.alibaba.wukong.im.cloud;

import com.alibaba.wukong.idl.im.models.CloudSettingModel;
import com.alibaba.wukong.im.CloudSettingService;

import java.io.Serializable;

import com.alibaba.wukong.im.context.IMContext;

public class CloudObject implements Serializable {

    private static final long serialVersionUID = -3607572732006764845L;

    public String moduleName;
    public String key;
    public String settingValue;
    public CloudSettingService.EffectScopeType effectScope;

    /**
     * Returns null for null input. The model's int scope is mapped to EffectScopeType through
     * fromValue.
     */
    public static CloudObject fromCloudSettingModel(CloudSettingModel cloudSettingModel) {
        if (cloudSettingModel == null) {
            return null;
        }
        CloudObject setting = new CloudObject();
        setting.moduleName = cloudSettingModel.moduleName;
        setting.key = cloudSettingModel.key;
        setting.settingValue = cloudSettingModel.settingValue;
        setting.effectScope = CloudSettingService.EffectScopeType.fromValue(cloudSettingModel.effectScope);
        return setting;
    }

    /**
     * imContext must be non-null whenever cloudObj is non-null, and cloudObj.effectScope must be
     * set, because toValue is called on it.
     */
    public static CloudSettingModel convertToCloudSettingModel(IMContext imContext, CloudObject cloudObj) {
        if (cloudObj == null) {
            return null;
        }
        CloudSettingModel setting = new CloudSettingModel();
        setting.domainId = imContext.getDomainId();
        setting.openId = imContext.getOpenId();
        setting.moduleName = cloudObj.moduleName;
        setting.key = cloudObj.key;
        setting.settingValue = cloudObj.settingValue;
        setting.effectScope = cloudObj.effectScope.toValue();
        return setting;
    }

}
