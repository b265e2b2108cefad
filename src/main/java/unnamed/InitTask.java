package unnamed;

import unnamed.Tracker.InitFinishListener;

/**
 * 初始化处理任务，执行初始化并回调初始化结果
 */
class InitTask extends PipelineNode {

	/**
	 * 运行时实例
	 */
	private AppRuntime aRuntime = null;
	
	/**
	 * 构造函数
	 * 
	 * @param runtime
	 * 			运行时实例
	 */
	public InitTask(AppRuntime runtime) {
		this.aRuntime = runtime;
	}

	@Override
	public void perform() {
		// 初始化
		this.aRuntime.getUserTrack().init();
		
		if (!this.aRuntime.getStatus().isInitialized()) {
			aRuntime.getErrorReporter().trackEvent("Page_UsertrackInit", 1009);
		}

		InitFinishListener listener = (InitFinishListener)this.getInput();
		listener.onInitResult(0);
	}

	@Override
	public boolean validateInput(Object object) {
		return object!=null && object instanceof InitFinishListener;
	}
}
