/*
 * Receives pushed cloud-setting lists on the "setting" topic and stores them. handle checks the
 * model on the caller's thread and rejects a null model or a null list. Otherwise it moves the
 * work to the IMContext executor, where each model is converted to a CloudObject, the list and
 * then the latest version are saved through CloudSettingPref, and only then is the push
 * acknowledged.
 */
package com.alibaba.wukong.im.push.handler;

import android.content.Context;
import android.util.Log;

import com.alibaba.wukong.idl.im.models.CloudSettingModel;
import com.alibaba.wukong.idl.im.models.CloudSettingPushModel;
import com.alibaba.wukong.im.cloud.CloudObject;
import com.alibaba.wukong.im.cloud.CloudSettingPref;
import com.selrovel.idl.client.push.ReceiverMessageHandler;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import com.alibaba.wukong.im.context.IMContext;

public class CloudSettingHandler extends ReceiverMessageHandler<CloudSettingPushModel> {

    private static final String LOG_TAG = "CloudSettingHandler";

    // system dependencies
    @Inject
    @Named("wukongim")
    protected Context mContext;
    @Inject
    protected IMContext mIMContext;

    protected CloudSettingHandler() {
        super("setting");
    }

    @Override
    public void handle(final CloudSettingPushModel t,
                      final Responder ack) {

        Log.v(LOG_TAG, "receive CloudSettingPushModel");

        // Rejection is synchronous, so an invalid model never reaches the executor; when ack is
        // null nothing is answered, either here or after saving.
        if (t == null || t.cloudSettings == null) {
            Log.v(LOG_TAG, "received model is invalid");
            if (ack != null) ack.reject("model data null");
            return ;
        }
        mIMContext.getExecutor().execute(new Runnable() {
			public void run() {
		        List<CloudSettingModel> cloudSettingModels= t.cloudSettings;
		        ArrayList<CloudObject> cloudSettingObjects = new ArrayList<CloudObject>();
		        for (CloudSettingModel model : cloudSettingModels) {
		            CloudObject object = CloudObject.fromCloudSettingModel(model);
		            cloudSettingObjects.add(object);
		        }

		        // The settings are saved before the version, so the stored version moves forward
		        // only after its list is written; an empty cloudSettings list still saves an empty
		        // list and updates the version.
		        CloudSettingPref.saveSettings(mContext, cloudSettingObjects);
		        // Update version
		        CloudSettingPref.saveVersion(mContext, t.latestVersion);
		        Log.d(LOG_TAG,"latestVersion="+t.latestVersion);
				if (ack != null)
	                ack.acknowledge();
			}
		});
    }


}
