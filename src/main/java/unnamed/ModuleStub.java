package unnamed;

/**
 * A stub module implementation.
 */
public class ModuleStub extends BaseModule {
	
	/**
	 * Adds nothing to BaseModule; it only passes the runtime on.
	 */
	public ModuleStub(AppRuntime runtime) {
		super(runtime);		
	}
}
