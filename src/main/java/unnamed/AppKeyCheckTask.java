/*
 * Pipeline step that checks the app key and secret from the runtime's system config and passes its
 * InitFinishListener input on as output only when both are set.
 */
package unnamed;

import unnamed.UserTrackApi.InitFinishListener;

/**
 * 应用密钥验证处理任务，验证密钥是否正确设置
 */
class AppKeyCheckTask extends PipelineNode {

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
	public AppKeyCheckTask(AppRuntime runtime) {
		this.aRuntime = runtime;
	}

	@Override
	public void perform() {
		InitFinishListener listener = (InitFinishListener)this.getInput();
		
		String appKey = this.aRuntime.getSysConfig().getAppKey();
		String appSecret = this.aRuntime.getSysConfig().getAppSecret();
		
		// An empty value or exactly "-" counts as unset; the listener then gets 2 directly and no
		// output is set.
		if(StringUtils.isEmpty(appKey)||appKey.equals("-") || StringUtils.isEmpty(appSecret) || appSecret.equals("-")) {
			Logger3.error(1, "CheckCondition", "Appkey or AppSecret can not be empty.");
			
			listener.onInitFinish(2);
		}
		else {
			this.setOutput(this.getInput());
		}
	}

	@Override
	public boolean validateInput(Object object) {
		return object!=null && object instanceof InitFinishListener;
	}
}
