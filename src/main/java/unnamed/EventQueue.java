/*
 * Turns public tracking calls into MethodCall records, queues them on an ObjectDispatcher, and
 * later replays each one against an AnalyticsTracker owned by this queue. Every producer method
 * tags a MethodCall with a MethodEnum and stores its arguments in call order, and enqueue adds it
 * unless the queue is shut down. Items come back through handle into dispatchItem, whose switch
 * reads the arguments by position and converts them with ObjectFormatter before calling the
 * tracker. Several page and control methods also report to RealtimeEventTracker at once on the
 * caller's thread, outside the queue. recover restarts the queue's thread and counts restarts,
 * shutting the queue down at set limits, and each item dispatchItem handles resets that count.
 */
package unnamed;

import java.util.Properties;

import com.taobao.statistic.core.MethodEnum;

/**
 * 埋点事件转发队列，采用HSHA模式转发事件
 * 该类型负责把所有的外部埋点事件进行排队转发。
 */
public class EventQueue extends BaseModule implements ObjectListener {
	
	/**
	 * 队列实例
	 */
	private ObjectDispatcher<MethodCall> queue = null;
	
	/**
	 * 事件内容分发器
	 */
	private AnalyticsTracker dispatcher = null;
	
	/**
	 * 恢复处理辅助变量，用于存储初始进入恢复处理阶段的队列长度
	 */
	private int recoverBaseSize = -1;
	
	/**
	 * 恢复处理辅助变量，用于统计处理次数
	 */
	private int recoverCount = 0;
	
	/**
	 * Guards startDispatch and recover, so the shutdown check and the call that follows it in each
	 * run as one step; enqueue, dispatchItem and close do not take it.
	 */
	private Object lock = new Object();
	
	/**
	 * 处理队列中取出的事件对象
	 * 
	 * @param object
	 * 			事件对象
	 */
	@Override
	public void handle(Object object) {
		// Receives items taken off the queue; the cast relies on the queue being typed to
		// MethodCall, and on enqueue being the only method here that feeds it.
		this.dispatchItem((MethodCall) object);
	}
	
	/**
	 * 构造函数，事件队列初始化
	 * 
	 * @param aRuntime
	 * 			应用运行时对象实例
	 */
	public EventQueue(AppRuntime aRuntime) {
		// dispatchItem later uses the inherited runtime field for FORCE_UPLOAD.
		super(aRuntime);

		// The tracker is built before the queue, so it already exists if the queue hands an item
		// back as soon as it is created.
		dispatcher = new AnalyticsTracker(aRuntime);
		// Passing this as the listener is how handle, and through it dispatchItem, receives queued
		// items.
		queue = new ObjectDispatcher<MethodCall>(this,false);
	}
	
	/**
	 * 启动事件转发（start)
	 */
	public void startDispatch(){
		synchronized (lock) {
			// A shut-down queue is left alone, so calling this after close, or after recover gave
			// up, has no effect.
			if(!queue.isShutdown()){
				// The flag is set before the wake-up, so a woken dispatcher already sees dispatch
				// switched on.
				queue.setDispatchNow(true);
				queue.wakeDispatcher();
			}
		}
	}
	
	/**
	 * 事件队列的恢复处理
	 */
	public void recover(){
		synchronized (lock) {
			// Once shut down, by close or by an earlier recover, the queue is never restarted
			// here.
			if(queue.isShutdown()){
				return;
			}
			
			//第一次进入恢复处理模式，记录初始队列大小				
			if(recoverBaseSize==-1){
				// -1 is the idle marker, held initially and restored by dispatchItem after each
				// handled item, so a new round compares against the length seen on its first call.
				recoverBaseSize = queue.queueSize();
			}
			//计数加一
			recoverCount++;
			//判断是否满足自动停止条件
			if(queue.queueSize()==recoverBaseSize){
				// Example: the base length is 10 and is still 10 on the fifth call, so
				// recoverCount reaches 5 here and the queue shuts down because the length never
				// moved across five restarts.
				if(recoverCount==5){
					Logger3.error(2,"RecoverHSHAQueue", "Exit By Max Recover Times Strategy[Not Change].");
					queue.shutdown();
					return;
				}
			}else{			
				// When the length differs from the base and no dispatched item has reset the
				// counters, restarts go on until the fifteenth call. Each test is for an exact
				// count, so a limit fires only on the call where recoverCount equals 5 or 15 and
				// the matching length condition holds.
				if(recoverCount==15){
					Logger3.error(2, "RecoverHSHAQueue", "Exit By Max Recover Times Strategy[Change].");
					queue.shutdown();
					return;
				}
			}
			
			// Reached only when no limit fired; the logged count is the one just incremented, 1 on
			// the first call of a round.
			Logger3.error(2, "RecoverHSHAQueue", "Times:" + recoverCount);
			// The thread is restarted while the lock is held, so a concurrent startDispatch or
			// recover cannot slip in between the shutdown check and this restart.
			queue.startThread();
		}
	}
	
	/**
	 * Each producer below follows one pattern: set the MethodEnum, store the arguments in the
	 * order dispatchItem reads them back with getFirstArg, getSecondArg and so on, then enqueue.
	 * Here the nick goes first and the id second, the order setUserNick receives them in.
	 */
	public void updateUserAccount( String userNick, String userid) {
		MethodCall methodItem = new MethodCall();
		methodItem.setMethodEnum(MethodEnum.UPDATE_USER_ACCOUNT);
		methodItem.setArgs(userNick, userid);
		this.enqueue(methodItem);
	}
	
	public void updateGpsInfo(String pageKeyOrPageName,double longitude, double latitude)	{
		MethodCall methodItem = new MethodCall();
		methodItem.setMethodEnum(MethodEnum.UPDATE_GPS_INFO);
		methodItem.setArgs(pageKeyOrPageName, longitude, latitude);
		this.enqueue(methodItem);
	}

	/**
	 * COMMIT_EVENT, COMMIT_EVENT_BEGIN and COMMIT_EVENT_END share this two-argument shape and
	 * differ only in the tracker method dispatchItem picks: commitEvent2, beginTimedEvent or
	 * endTimedEvent.
	 */
	public void commitEvent(String eventID, Properties properties) {
		MethodCall methodItem = new MethodCall();
		methodItem.setMethodEnum(MethodEnum.COMMIT_EVENT);
		methodItem.setArgs(eventID,properties);
		this.enqueue(methodItem);
	}
	
	public void commitEventBegin(String eventID, Properties properties){
		MethodCall methodItem = new MethodCall();
		methodItem.setMethodEnum(MethodEnum.COMMIT_EVENT_BEGIN);
		methodItem.setArgs(eventID, properties);
		this.enqueue(methodItem);
	}

	public void commitEventEnd(String eventID, Properties properties) {
		MethodCall methodItem = new MethodCall();
		methodItem.setMethodEnum(MethodEnum.COMMIT_EVENT_END);
		methodItem.setArgs(eventID,properties);
		this.enqueue(methodItem);
	}
	
	/**
	 * The int eventID is stored as an Object and turned back into an int by ObjectFormatter.toInt
	 * on dispatch.
	 */
	public void commitEventCount(String pageName,int eventID) {
		MethodCall methodItem = new MethodCall();
		methodItem.setMethodEnum(MethodEnum.COMMIT_EVENT_2);
		methodItem.setArgs(pageName, eventID);
		this.enqueue(methodItem);
	}
	
	/**
	 * arg travels unconverted; dispatchItem passes the third argument straight to trackPageEvent.
	 */
	public void commitEventArg(String pageName, int eventID,Object arg) {
		MethodCall methodItem = new MethodCall();
		methodItem.setMethodEnum(MethodEnum.COMMIT_EVENT_3);
		methodItem.setArgs(pageName,eventID,arg);
		this.enqueue(methodItem);
	}
	
	/**
	 * The kvs array is stored as one argument, the sixth, and dispatchItem casts it back to
	 * String[] before calling trackPageEventObjects.
	 */
	public void commitEventArgs(String pageName, int eventID, Object arg1,Object arg2,Object arg3,String...kvs) {
		MethodCall methodItem = new MethodCall();
		methodItem.setMethodEnum(MethodEnum.COMMIT_EVENT_6);
		methodItem.setArgs(pageName,eventID,arg1,arg2,arg3,kvs);
		this.enqueue(methodItem);
	}

	/**
	 * Only the order id is stored; it reaches trackTrade through toStr.
	 */
	public void trade(String bizOrderID) {
		MethodCall methodItem = new MethodCall();
		methodItem.setMethodEnum(MethodEnum.TRADE);
		methodItem.setArgs(bizOrderID);
		this.enqueue(methodItem);
	}
	
	/**
	 * Besides queuing, this reports code 2001 to RealtimeEventTracker at once on the calling
	 * thread, with the page key and no kvs, so the realtime path does not wait for the queue.
	 */
	public void enterPage(String pageKey,String... kvs) {
		MethodCall methodItem = new MethodCall();
		methodItem.setMethodEnum(MethodEnum.ENTER_PAGE_2);
		methodItem.setArgs(pageKey, kvs);
		this.enqueue(methodItem);
		
		// The (String[]) cast makes null the whole varargs array rather than a one-element array
		// holding null.
		RealtimeEventTracker.getInstance().trackEvent(pageKey, 2001, "", "", "",(String[])null);
	}

	/**
	 * Unlike enterPage, the realtime report uses page rather than pageKey and forwards kvs.
	 */
	public void enterPageNamed(String pageKey, String page,String... kvs) {
		MethodCall methodItem = new MethodCall();
		methodItem.setMethodEnum(MethodEnum.ENTER_PAGE_3);
		methodItem.setArgs(pageKey,page,kvs);
		this.enqueue(methodItem);
		
		RealtimeEventTracker.getInstance().trackEvent(page, 2001, "", "", "",kvs);
	}

	/**
	 * The realtime report uses code 2002 with the page key and no kvs.
	 */
	public void leavePage(String pageKey,String... kvs) {
		MethodCall methodItem = new MethodCall();
		methodItem.setMethodEnum(MethodEnum.LEAVE_PAGE);
		methodItem.setArgs(pageKey,kvs);
		this.enqueue(methodItem);
		
		RealtimeEventTracker.getInstance().trackEvent(pageKey, 2002, "", "", "",(String[])null);
	}

	/**
	 * destroyPage and createPage only queue; neither makes a realtime report.
	 */
	public void destroyPage(String pageKey,String... kvs) {
		MethodCall methodItem = new MethodCall();
		methodItem.setMethodEnum(MethodEnum.DESTROY_PAGE);
		methodItem.setArgs(pageKey,kvs);
		this.enqueue(methodItem);
	}

	/**
	 * No arguments are set; on dispatch FORCE_UPLOAD changes the runtime's delay upload timer
	 * instead of calling the tracker.
	 */
	public void forceUpload() {
		MethodCall methodItem = new MethodCall();
		methodItem.setMethodEnum(MethodEnum.FORCE_UPLOAD);
		this.enqueue(methodItem);
	}

	public void createPage(String pageKey, String page) {
		MethodCall methodItem = new MethodCall();
		methodItem.setMethodEnum(MethodEnum.CREATE_PAGE);
		methodItem.setArgs(pageKey, page);
		this.enqueue(methodItem);
	}

	/**
	 * These five arguments map to DOWNLOAD_5; downloadWithRange uses seven and the DOWNLOAD_7 form
	 * of trackDownload.
	 */
	public void download(String category, String itemId, long size,long timeConsumer, boolean isContinue){
		MethodCall methodItem = new MethodCall();
		methodItem.setMethodEnum(MethodEnum.DOWNLOAD_5);
		methodItem.setArgs(category, itemId, size, timeConsumer, isContinue);
		this.enqueue(methodItem);
	}
	
	/**
	 * start and finish sit between timeConsumer and isContinue, so they are the fifth and sixth
	 * arguments on dispatch and isContinue is the seventh.
	 */
	public void downloadWithRange(String category,String itemId, long size, long timeConsumer,String start,String finish, boolean isContinue) {
		MethodCall methodItem = new MethodCall();
		methodItem.setMethodEnum(MethodEnum.DOWNLOAD_7);
		methodItem.setArgs(category, itemId, size, timeConsumer,start,finish, isContinue);
		this.enqueue(methodItem);
	}

	/**
	 * GO_BACK is dispatched to trackSystemBack without the creation time, unlike the other tracker
	 * cases that record one.
	 */
	public void goBack() {
		MethodCall methodItem = new MethodCall();
		methodItem.setMethodEnum(MethodEnum.GO_BACK);
		this.enqueue(methodItem);
	}

	/**
	 * The boolean named NULL is stored as-is and read back with ObjectFormatter.toBoolean; the
	 * realtime report uses code 2101 with the control name followed by two empty strings.
	 */
	public void clickControl(String pageKeyOrPageName, String control,String controlName, boolean NULL) {
		MethodCall methodItem = new MethodCall();
		methodItem.setMethodEnum(MethodEnum.CTRL_CLICKED_Q_4);
		methodItem.setArgs(pageKeyOrPageName, control, controlName, NULL);
		this.enqueue(methodItem);
		
		RealtimeEventTracker.getInstance().trackEvent(pageKeyOrPageName, 2101, controlName, "", "",(String[])null);
	}

	/**
	 * As clickControl, plus kvs stored fifth for CTRL_CLICKED_Q_5 and also forwarded to the
	 * realtime report.
	 */
	public void clickControlKvs(String pageKeyOrPageName, String control,String controlName, boolean NULL,String...kvs) {
		MethodCall methodItem = new MethodCall();
		methodItem.setMethodEnum(MethodEnum.CTRL_CLICKED_Q_5);
		methodItem.setArgs(pageKeyOrPageName, control, controlName, NULL,kvs);
		this.enqueue(methodItem);
		
		RealtimeEventTracker.getInstance().trackEvent(pageKeyOrPageName, 2101, controlName, "", "",kvs);
	}

	/**
	 * Without a page every argument moves one place left, so CTRL_CLICKED_D_3 reads control first,
	 * and the realtime report gets an empty string in place of a page.
	 */
	public void clickControlNoPage(String control,String controlName, boolean NULL) {
		MethodCall methodItem = new MethodCall();
		methodItem.setMethodEnum(MethodEnum.CTRL_CLICKED_D_3);
		methodItem.setArgs(control, controlName, NULL);
		this.enqueue(methodItem);
		
		RealtimeEventTracker.getInstance().trackEvent("", 2101, controlName, "", "",(String[])null);
	}
	
	public void clickControlNoPageKvs(String control, String controlName,boolean NULL, String... kvs) {
		MethodCall methodItem = new MethodCall();
		methodItem.setMethodEnum(MethodEnum.CTRL_CLICKED_D_4);
		methodItem.setArgs(control, controlName, NULL,kvs);
		this.enqueue(methodItem);
		
		RealtimeEventTracker.getInstance().trackEvent("", 2101, controlName, "", "",kvs);
	}

	/**
	 * Long clicks mirror the click methods but dispatch to trackControlEvent and report code 2103
	 * in realtime.
	 */
	public void longClickControl(String pageKeyOrPageName, String control,String controlName, boolean NULL) {
		MethodCall methodItem = new MethodCall();
		methodItem.setMethodEnum(MethodEnum.CTRL_LONG_CLICKED_Q_4);
		methodItem.setArgs(pageKeyOrPageName, control, controlName, NULL);
		this.enqueue(methodItem);
		
		RealtimeEventTracker.getInstance().trackEvent(pageKeyOrPageName, 2103, controlName, "", "",(String[])null);
	}

	public void longClickControlKvs(String pageKeyOrPageName, String control,String controlName, boolean NULL,String...kvs) {
		MethodCall methodItem = new MethodCall();
		methodItem.setMethodEnum(MethodEnum.CTRL_LONG_CLICKED_Q_5);
		methodItem.setArgs(pageKeyOrPageName, control, controlName, NULL,kvs);
		this.enqueue(methodItem);
		
		RealtimeEventTracker.getInstance().trackEvent(pageKeyOrPageName, 2103, controlName, "", "",kvs);
	}

	public void longClickControlNoPage(String control, String controlName,boolean NULL) {
		MethodCall methodItem = new MethodCall();
		methodItem.setMethodEnum(MethodEnum.CTRL_LONG_CLICKED_D_3);
		methodItem.setArgs(control, controlName, NULL);
		this.enqueue(methodItem);
		
		RealtimeEventTracker.getInstance().trackEvent("", 2103, controlName, "", "",(String[])null);
	}
	
	public void longClickControlNoPageKvs(String control, String controlName,boolean NULL, String... kvs) {
		MethodCall methodItem = new MethodCall();
		methodItem.setMethodEnum(MethodEnum.CTRL_LONG_CLICKED_D_4);
		methodItem.setArgs(control, controlName, NULL,kvs);
		this.enqueue(methodItem);
		
		RealtimeEventTracker.getInstance().trackEvent("", 2103, controlName, "", "",kvs);
	}

	/**
	 * selectedIndex sits between controlName and NULL and is read back with toInt; the realtime
	 * report uses code 2102 and leaves the index out.
	 */
	public void selectItem(String pageKeyOrPageName, String control,String controlName, int selectedIndex, boolean NULL) {
		MethodCall methodItem = new MethodCall();
		methodItem.setMethodEnum(MethodEnum.ITEM_SELECTED_Q_5);
		methodItem.setArgs(pageKeyOrPageName, control, controlName, selectedIndex,NULL);
		this.enqueue(methodItem);
		
		RealtimeEventTracker.getInstance().trackEvent(pageKeyOrPageName, 2102, controlName, "", "",(String[])null);
	}

	public void selectItemKvs(String pageKeyOrPageName, String control,String controlName, int selectedIndex, boolean NULL,String...kvs) {
		MethodCall methodItem = new MethodCall();
		methodItem.setMethodEnum(MethodEnum.ITEM_SELECTED_Q_6);
		methodItem.setArgs(pageKeyOrPageName, control, controlName, selectedIndex,NULL,kvs);
		this.enqueue(methodItem);
		
		RealtimeEventTracker.getInstance().trackEvent(pageKeyOrPageName, 2102, controlName, "", "",kvs);
	}
	
	/**
	 * Without a page the index becomes the third argument, where ITEM_SELECTED_D_4 reads it.
	 */
	public void selectItemNoPage(String control, String controlName,int selectedIndex, boolean NULL) {
		MethodCall methodItem = new MethodCall();
		methodItem.setMethodEnum(MethodEnum.ITEM_SELECTED_D_4);
		methodItem.setArgs(control, controlName, selectedIndex,NULL);
		this.enqueue(methodItem);
		
		RealtimeEventTracker.getInstance().trackEvent("", 2102, controlName, "", "",(String[])null);
	}
	
	public void selectItemNoPageKvs(String control, String controlName,int selectedIndex, boolean NULL, String... kvs) {
		MethodCall methodItem = new MethodCall();
		methodItem.setMethodEnum(MethodEnum.ITEM_SELECTED_D_5);
		methodItem.setArgs(control, controlName, selectedIndex,NULL,kvs);
		this.enqueue(methodItem);
		
		RealtimeEventTracker.getInstance().trackEvent("", 2102, controlName, "", "",kvs);
	}

	/**
	 * Each of the three push methods stores only the category name; they differ only in tag and so
	 * in whether trackPushArrive, trackPushDisplay or trackPushView is called.
	 */
	public void pushArrive(String pushCategoryName) { 
		MethodCall methodItem = new MethodCall();
		methodItem.setMethodEnum(MethodEnum.PUSH_ARRIVE);
		methodItem.setArgs(pushCategoryName);
		this.enqueue(methodItem);
	}

	public void pushDisplay(String pushCategoryName) {
		MethodCall methodItem = new MethodCall();
		methodItem.setMethodEnum(MethodEnum.PUSH_DISPLAY);
		methodItem.setArgs(pushCategoryName);
		this.enqueue(methodItem);
	}

	public void pushView(String pushCategoryName) {
		MethodCall methodItem = new MethodCall();
		methodItem.setMethodEnum(MethodEnum.PUSH_VIEW);
		methodItem.setArgs(pushCategoryName);
		this.enqueue(methodItem);
	}

	/**
	 * The category is stored before the keyword, the order trackSearch receives them in.
	 */
	public void searchKeyword(String keywordCategory, String keyword) {
		MethodCall methodItem = new MethodCall();
		methodItem.setMethodEnum(MethodEnum.SEARCH_KEYWORD);
		methodItem.setArgs(keywordCategory, keyword);
		this.enqueue(methodItem);
	}

	/**
	 * The Throwable is queued as it is, and dispatchItem casts it back for reportException, which
	 * gets no creation time.
	 */
	public void onException(Throwable ex) {
		MethodCall methodItem = new MethodCall();
		methodItem.setMethodEnum(MethodEnum.ON_CAUGH_EXCEPTION);
		methodItem.setArgs(ex);
		this.enqueue(methodItem);
	}

	public void weiboShare(String weiboType,String shareContent) {
		MethodCall methodItem = new MethodCall();
		methodItem.setMethodEnum(MethodEnum.WEIBO_SHARE);
		methodItem.setArgs(weiboType, shareContent);
		this.enqueue(methodItem);
	}
	
	/**
	 * On dispatch the argument is cast straight to Properties rather than converted by
	 * ObjectFormatter, and updateGlobalProperties gets no creation time.
	 */
	public void updateSessionProperties(Properties lProperties){
		MethodCall methodItem = new MethodCall();
		methodItem.setMethodEnum(MethodEnum.UPDATE_SESSION_PROPERTIES);
		methodItem.setArgs(lProperties);
		this.enqueue(methodItem);
	}

	/**
	 * A registration is dispatched through trackUserLogin with the nick.
	 */
	public void userRegister(String userNick) {
		MethodCall methodItem = new MethodCall();
		methodItem.setMethodEnum(MethodEnum.USER_REGISTER);
		methodItem.setArgs(userNick);
		this.enqueue(methodItem);
	}
	
	/**
	 * keepKvs and unkeepKvs store the keys array as the second argument, cast back to String[] for
	 * setKeepKeys or removeKeepKeys.
	 */
	public void keepKvs(String pageKey, String... keys) {
		MethodCall methodItem = new MethodCall();
		methodItem.setMethodEnum(MethodEnum.KEEP_KVS);
		methodItem.setArgs(pageKey, keys);
		this.enqueue(methodItem);
	}
	
	public void unkeepKvs(String pageKey, String... keys) {
		MethodCall methodItem = new MethodCall();
		methodItem.setMethodEnum(MethodEnum.UNKEEP_KVS);
		methodItem.setArgs(pageKey, keys);
		this.enqueue(methodItem);
	}

	/**
	 * The value is queued untouched; only the key goes through toStr before setGlobalProperty.
	 */
	public void putKvs(String key, Object value) {
		MethodCall methodItem = new MethodCall();
		methodItem.setMethodEnum(MethodEnum.PUT_KVS);
		methodItem.setArgs(key, value);
		this.enqueue(methodItem);
	}

	/**
	 * A null item, or any item once the queue is shut down, is dropped with no error and no log.
	 */
	private void enqueue(MethodCall methodItem) {
		if(methodItem!=null && !queue.isShutdown()){
			queue.enqueue(methodItem);
		}
	}
	
	/**
	 * Runs one queued call against the tracker, reached through handle. Each case converts the
	 * stored arguments back to the types the tracker method takes, reading them in the order
	 * setArgs stored them in the matching producer.
	 */
	public void dispatchItem(MethodCall methodItem)
	{
		try {
			// instanceof is false for null, so a null item is skipped without touching the
			// recovery counters.
			if(methodItem instanceof MethodCall) {
				// A null MethodEnum throws here and is caught below, again leaving the counters as
				// they were.
				switch(methodItem.getMethodEnum()) {
				case UPDATE_USER_ACCOUNT:
					dispatcher.setUserNick(methodItem.getCreatedTime(),ObjectFormatter.toStr(methodItem.getFirstArg()), ObjectFormatter.toStr(methodItem.getSecondArg()));
					break;
				case UPDATE_GPS_INFO:
					dispatcher.updateGPSInfo(methodItem.getCreatedTime(),ObjectFormatter.toStr(methodItem.getFirstArg()),
							ObjectFormatter.toDouble(methodItem.getSecondArg()),
							ObjectFormatter.toDouble(methodItem.getThirdArg()));
					break;
				case COMMIT_EVENT:
					dispatcher.commitEvent2(methodItem.getCreatedTime(),ObjectFormatter.toStr(methodItem.getFirstArg()), ObjectFormatter.toProperties(methodItem.getSecondArg()));
					break;
				case COMMIT_EVENT_BEGIN:
					dispatcher.beginTimedEvent(methodItem.getCreatedTime(),ObjectFormatter.toStr(methodItem.getFirstArg()), ObjectFormatter.toProperties(methodItem.getSecondArg()));
					break;
				case COMMIT_EVENT_END:
					dispatcher.endTimedEvent(methodItem.getCreatedTime(),ObjectFormatter.toStr(methodItem.getFirstArg()), ObjectFormatter.toProperties(methodItem.getSecondArg()));
					break;
				case COMMIT_EVENT_2:
					dispatcher.trackPageEvent(methodItem.getCreatedTime(),ObjectFormatter.toStr(methodItem.getFirstArg()), ObjectFormatter.toInt(methodItem.getSecondArg()));
					break;
				case COMMIT_EVENT_3:
					dispatcher.trackPageEvent(methodItem.getCreatedTime(),ObjectFormatter.toStr(methodItem.getFirstArg()), ObjectFormatter.toInt(methodItem.getSecondArg()),methodItem.getThirdArg());
					break;
				// These cases pass every argument after the event id through unconverted, except
				// the fifth in COMMIT_EVENT_D_5, which is cast to String[].
				case COMMIT_EVENT_4:
					dispatcher.trackPageEvent(methodItem.getCreatedTime(),ObjectFormatter.toStr(methodItem.getFirstArg()), ObjectFormatter.toInt(methodItem.getSecondArg()),methodItem.getThirdArg(),methodItem.getFourthArg());
					break;
				case COMMIT_EVENT_5:
					dispatcher.trackPageEvent(methodItem.getCreatedTime(),ObjectFormatter.toStr(methodItem.getFirstArg()), ObjectFormatter.toInt(methodItem.getSecondArg()),methodItem.getThirdArg(),methodItem.getFourthArg(),methodItem.getFifthArg());
					break;
				case COMMIT_EVENT_6:
					// The sixth argument must be a String[] or null; any other type makes the cast
					// throw, and the catch logs the event and drops it.
					dispatcher.trackPageEventObjects(methodItem.getCreatedTime(),ObjectFormatter.toStr(methodItem.getFirstArg()), ObjectFormatter.toInt(methodItem.getSecondArg()),methodItem.getThirdArg(),methodItem.getFourthArg(),methodItem.getFifthArg(),(String[])methodItem.getSixthArg());
					break;
				case COMMIT_EVENT_D_1:
					dispatcher.trackEvent(methodItem.getCreatedTime(),ObjectFormatter.toInt(methodItem.getFirstArg()));
					break;
				case COMMIT_EVENT_D_2:
					dispatcher.trackEvent(methodItem.getCreatedTime(),ObjectFormatter.toInt(methodItem.getFirstArg()),methodItem.getSecondArg());
					break;
				case COMMIT_EVENT_D_3:
					dispatcher.trackEvent(methodItem.getCreatedTime(),ObjectFormatter.toInt(methodItem.getFirstArg()),methodItem.getSecondArg(),methodItem.getThirdArg());
					break;
				case COMMIT_EVENT_D_4:
					dispatcher.trackEvent(methodItem.getCreatedTime(),ObjectFormatter.toInt(methodItem.getFirstArg()),methodItem.getSecondArg(),methodItem.getThirdArg(),methodItem.getFourthArg());
					break;
				case COMMIT_EVENT_D_5:
					dispatcher.trackEvent(methodItem.getCreatedTime(),ObjectFormatter.toInt(methodItem.getFirstArg()),methodItem.getSecondArg(),methodItem.getThirdArg(),methodItem.getFourthArg(),(String[])methodItem.getFifthArg());
					break;
				case TRADE:
					dispatcher.trackTrade(methodItem.getCreatedTime(),ObjectFormatter.toStr(methodItem.getFirstArg()));
					break;
				case ENTER_PAGE_2:
					dispatcher.enterPage(methodItem.getCreatedTime(),ObjectFormatter.toStr(methodItem.getFirstArg()),(String[])methodItem.getSecondArg());
					break;
				case ENTER_PAGE_3:
					dispatcher.enterPageWithName(methodItem.getCreatedTime(),ObjectFormatter.toStr(methodItem.getFirstArg()), ObjectFormatter.toStr(methodItem.getSecondArg()),(String[])methodItem.getThirdArg());
					break;
				case LEAVE_PAGE:
					dispatcher.leavePage(methodItem.getCreatedTime(),ObjectFormatter.toStr(methodItem.getFirstArg()),(String[])methodItem.getSecondArg());
					break;
				case DESTROY_PAGE:
					dispatcher.destroyPage(methodItem.getCreatedTime(),ObjectFormatter.toStr(methodItem.getFirstArg()),(String[])methodItem.getSecondArg());
					break;
				case CREATE_PAGE:
					dispatcher.createPage(methodItem.getCreatedTime(),ObjectFormatter.toStr(methodItem.getFirstArg()),ObjectFormatter.toStr(methodItem.getSecondArg()));
					break;
				case DOWNLOAD_5:
					dispatcher.trackDownload(methodItem.getCreatedTime(),ObjectFormatter.toStr(methodItem.getFirstArg()),
								ObjectFormatter.toStr(methodItem.getSecondArg()),
								ObjectFormatter.toLong(methodItem.getThirdArg()),
								ObjectFormatter.toLong(methodItem.getFourthArg()),
								ObjectFormatter.toBoolean(methodItem.getFifthArg()));
					break;
				case DOWNLOAD_7:
					dispatcher.trackDownload(methodItem.getCreatedTime(),ObjectFormatter.toStr(methodItem.getFirstArg()),
							ObjectFormatter.toStr(methodItem.getSecondArg()),
							ObjectFormatter.toLong(methodItem.getThirdArg()),
							ObjectFormatter.toLong(methodItem.getFourthArg()),
							ObjectFormatter.toStr(methodItem.getFifthArg()),
							ObjectFormatter.toStr(methodItem.getSixthArg()),
							ObjectFormatter.toBoolean(methodItem.getSeventhArg()));
					break;
				case GO_BACK:
					dispatcher.trackSystemBack();
					break;
				case CTRL_CLICKED_Q_4:
					dispatcher.trackControlClick(methodItem.getCreatedTime(),ObjectFormatter.toStr(methodItem.getFirstArg()), ObjectFormatter.toStr(methodItem.getSecondArg()),ObjectFormatter.toStr(methodItem.getThirdArg()),ObjectFormatter.toBoolean(methodItem.getFourthArg()));
					break;
				case CTRL_CLICKED_Q_5:
					dispatcher.trackControlClick(methodItem.getCreatedTime(),ObjectFormatter.toStr(methodItem.getFirstArg()), ObjectFormatter.toStr(methodItem.getSecondArg()),ObjectFormatter.toStr(methodItem.getThirdArg()),ObjectFormatter.toBoolean(methodItem.getFourthArg()),(String[])methodItem.getFifthArg());
					break;
				case CTRL_CLICKED_D_3:
					dispatcher.trackControlClick(methodItem.getCreatedTime(),ObjectFormatter.toStr(methodItem.getFirstArg()), ObjectFormatter.toStr(methodItem.getSecondArg()),ObjectFormatter.toBoolean(methodItem.getThirdArg()));
					break;
				case CTRL_CLICKED_D_4:
					dispatcher.trackControlClick(methodItem.getCreatedTime(),ObjectFormatter.toStr(methodItem.getFirstArg()), ObjectFormatter.toStr(methodItem.getSecondArg()),ObjectFormatter.toBoolean(methodItem.getThirdArg()),(String[])methodItem.getFourthArg());
					break;
				case CTRL_LONG_CLICKED_Q_4:
					dispatcher.trackControlEvent(methodItem.getCreatedTime(),ObjectFormatter.toStr(methodItem.getFirstArg()), ObjectFormatter.toStr(methodItem.getSecondArg()),ObjectFormatter.toStr(methodItem.getThirdArg()),ObjectFormatter.toBoolean(methodItem.getFourthArg()));
					break;
				case CTRL_LONG_CLICKED_Q_5:
					dispatcher.trackControlEvent(methodItem.getCreatedTime(),ObjectFormatter.toStr(methodItem.getFirstArg()), ObjectFormatter.toStr(methodItem.getSecondArg()),ObjectFormatter.toStr(methodItem.getThirdArg()),ObjectFormatter.toBoolean(methodItem.getFourthArg()),(String[])methodItem.getFifthArg());
					break;
				case CTRL_LONG_CLICKED_D_3:
					dispatcher.trackControlEvent(methodItem.getCreatedTime(),ObjectFormatter.toStr(methodItem.getFirstArg()), ObjectFormatter.toStr(methodItem.getSecondArg()),ObjectFormatter.toBoolean(methodItem.getThirdArg()));
					break;
				case CTRL_LONG_CLICKED_D_4:
					dispatcher.trackControlEvent(methodItem.getCreatedTime(),ObjectFormatter.toStr(methodItem.getFirstArg()), ObjectFormatter.toStr(methodItem.getSecondArg()),ObjectFormatter.toBoolean(methodItem.getThirdArg()),(String[])methodItem.getFourthArg());
					break;
				case ITEM_SELECTED_Q_5:
					dispatcher.trackSelection(methodItem.getCreatedTime(),ObjectFormatter.toStr(methodItem.getFirstArg()), ObjectFormatter.toStr(methodItem.getSecondArg()),
							ObjectFormatter.toStr(methodItem.getThirdArg()),ObjectFormatter.toInt(methodItem.getFourthArg()),ObjectFormatter.toBoolean(methodItem.getFifthArg()));
					break;
				case ITEM_SELECTED_Q_6:
					dispatcher.trackSelection(methodItem.getCreatedTime(),ObjectFormatter.toStr(methodItem.getFirstArg()), ObjectFormatter.toStr(methodItem.getSecondArg()),
							ObjectFormatter.toStr(methodItem.getThirdArg()),ObjectFormatter.toInt(methodItem.getFourthArg()),ObjectFormatter.toBoolean(methodItem.getFifthArg()),
							(String[])methodItem.getSixthArg());
					break;
				case ITEM_SELECTED_D_4:
					dispatcher.trackSelection(methodItem.getCreatedTime(),ObjectFormatter.toStr(methodItem.getFirstArg()), ObjectFormatter.toStr(methodItem.getSecondArg()),
							ObjectFormatter.toInt(methodItem.getThirdArg()),ObjectFormatter.toBoolean(methodItem.getFourthArg()));
					break;
				case ITEM_SELECTED_D_5:
					dispatcher.trackSelection(methodItem.getCreatedTime(),ObjectFormatter.toStr(methodItem.getFirstArg()), ObjectFormatter.toStr(methodItem.getSecondArg()),
							ObjectFormatter.toInt(methodItem.getThirdArg()),ObjectFormatter.toBoolean(methodItem.getFourthArg()),(String[])methodItem.getFifthArg());
					break;
				case PUSH_ARRIVE:
					this.dispatcher.trackPushArrive(methodItem.getCreatedTime(),ObjectFormatter.toStr(methodItem.getFirstArg()));
					break;
				case PUSH_DISPLAY:
					this.dispatcher.trackPushDisplay(methodItem.getCreatedTime(),ObjectFormatter.toStr(methodItem.getFirstArg()));
					break;
				case PUSH_VIEW:
					this.dispatcher.trackPushView(methodItem.getCreatedTime(),ObjectFormatter.toStr(methodItem.getFirstArg()));
					break;
				case SEARCH_KEYWORD:
					this.dispatcher.trackSearch(methodItem.getCreatedTime(),ObjectFormatter.toStr(methodItem.getFirstArg()),ObjectFormatter.toStr(methodItem.getSecondArg()));
					break;
				case ON_CAUGH_EXCEPTION:
					this.dispatcher.reportException((Throwable) methodItem.getFirstArg());
					break;
				case WEIBO_SHARE:
					this.dispatcher.trackWeiboShare(methodItem.getCreatedTime(),ObjectFormatter.toStr( methodItem.getFirstArg()), ObjectFormatter.toStr(methodItem.getSecondArg()));
					break;
				case USER_REGISTER:
					this.dispatcher.trackUserLogin(methodItem.getCreatedTime(),ObjectFormatter.toStr(methodItem.getFirstArg()));
					break;
				case UPDATE_SESSION_PROPERTIES:
					dispatcher.updateGlobalProperties((Properties)methodItem.getFirstArg());
					break;
				case KEEP_KVS:
					dispatcher.setKeepKeys(ObjectFormatter.toStr(methodItem.getFirstArg()),(String[])methodItem.getSecondArg());
					break;
				case UNKEEP_KVS:
					dispatcher.removeKeepKeys(ObjectFormatter.toStr(methodItem.getFirstArg()),(String[])methodItem.getSecondArg());
					break;
				case PUT_KVS:
					dispatcher.setGlobalProperty(ObjectFormatter.toStr(methodItem.getFirstArg()), methodItem.getSecondArg());
					break;
				case FORCE_UPLOAD:
					// FORCE_UPLOAD never reaches the tracker; it sets the upload level of the
					// runtime's delay upload timer to 7.
					runtime.getDelayUploadTimer().setUploadLevel(7);
					break;
				// Other tags do nothing here, yet still reach the counter reset after the switch.
				default:
					break;
				}
				
				//正常处理,清空恢复处理参数
				recoverBaseSize = -1;
				recoverCount = 0;
			}
		} catch(Exception e) {
			// A failure in any cast or tracker call is logged with its message and swallowed, so
			// later items still dispatch, but the reset above is skipped and recover keeps
			// counting toward its limits.
			Logger3.error(2, "HSHAQueue-Error", e.getMessage());
		}
	}
	
	/**
	 * Returns the tracker this queue dispatches to; calls made on it directly skip the queue and
	 * its ordering.
	 */
	public AnalyticsTracker getDispatcher() {
		return this.dispatcher;
	}


	/**
	 * 关闭事件队列
	 * 
	 */
	public void close() {
		// Unlike startDispatch and recover, close takes no lock; a second call returns here
		// without logging again.
		if(queue.isShutdown()){
			return;
		}
		// Shutting down first makes enqueue refuse new items, so the size read next counts what
		// was still waiting at close.
		queue.shutdown();
		int queueSize = queue.queueSize();
		if(queueSize>0){
			Logger3.error(1, "Buried event is not dispatched.", "(Size:" + queueSize + ")Please be attention and check(Whether uninitialized).");
		}
	}

}
