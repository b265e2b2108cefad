/*
 * Declares remote operations that callers reach through ServiceFactory.get, which proxies each
 * call into a request. Every method is void and takes a RequestHandler as its last parameter, and
 * the result arrives later through that handler.
 */
package com.selrovel.halo.client;

import com.selrovel.idl.client.RequestHandler;

import java.util.List;

import unnamed.VersionResult;
import unnamed.CreateEventResult;
import unnamed.UserFeedbackModel;
import unnamed.EventModel;
import unnamed.RpcApp;
import unnamed.RequestService;

/**
 * appName is non-null, so RpcCall adds its "Adaptor" segment to the URL of every method here.
 */
@RpcApp(appName = "ZJ")
public interface IDLHaloBizService extends RequestService {
	
	void newUserLogined(RequestHandler<Void> callback);
	
	void createEvent(EventModel event, RequestHandler<CreateEventResult> callback);
	
	void createEvent2(EventModel event, RequestHandler<CreateEventResult> callback);
	
	void checkVersion(Integer versionCode, String channel, RequestHandler<VersionResult> rh);
	
	/**
	 * The reply body is decoded to the handler's declared type, here Long.
	 */
	void serverTime(RequestHandler<Long> stamp);
	
	void receivedSystemConversation(String v, RequestHandler<Void> rh);
	
	void notifyUnactiveUsersBySMS(List<Long> uids, String keyword, Long bizEventId, RequestHandler<Void> callback);
	
	void addUserFeedback(UserFeedbackModel userFeedback, RequestHandler<Void> rh);
	
	void repliedToSystemConversation(String v, Long eventId, RequestHandler<Void> rh);
}
