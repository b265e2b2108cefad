/*
 * Turns pushed notice lists on the "notice" topic into CustomData events. handle rejects a null
 * model or null notice list at once. Otherwise, on the IMContext executor, it copies each notice
 * into a CustomData, posts the whole list as one event and then acknowledges.
 */
package com.alibaba.wukong.im.push.handler;

import android.util.Log;

import com.alibaba.wukong.idl.im.models.NoticeListModel;
import com.alibaba.wukong.idl.im.models.NoticeModel;
import com.alibaba.wukong.im.CustomData;
import com.selrovel.idl.client.push.ReceiverMessageHandler;

import java.util.ArrayList;

import javax.inject.Inject;

import com.alibaba.wukong.im.base.EventPoster;
import com.alibaba.wukong.im.context.IMContext;

public class CommonNotifyHandler extends ReceiverMessageHandler<NoticeListModel> {

    private static final String LOG_TAG = "CommonNotifyHandler";

    // system dependencies
    @Inject
    protected IMContext mIMContext;
    @Inject
    protected EventPoster mEventPoster;

    protected CommonNotifyHandler() {
        super("notice");
    }

    @Override
    public void handle(final NoticeListModel t, final Responder ack) {

        Log.v(LOG_TAG, "receive NoticeListModel");

        if (t == null || t.noticeModels == null) {
            Log.v(LOG_TAG, "received model is invalid");
            if (ack != null) ack.reject("model data null");
            return ;
        }
        
        mIMContext.getExecutor().execute(new Runnable() {
			public void run() {
		        ArrayList<CustomData> dataList = new ArrayList<CustomData>();
		        // Only type and content are copied from each notice, in list order; an empty
		        // notice list still produces one event carrying an empty list.
		        for (NoticeModel model : t.noticeModels) {
		            CustomData data = new CustomData();
		            data.type = model.type;
		            data.content = model.content;
		            dataList.add(data);
		        }
		
		        // The whole batch goes out as a single event tagged "push", and the
		        // acknowledgement follows the post.
		        mEventPoster.post("com.alibaba.wukong.CUSTOM_DATA",
		                dataList, "push");
		
		    	if (ack != null)
		            ack.acknowledge();
			}
		});
    }
}
