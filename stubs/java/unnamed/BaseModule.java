package unnamed;

/** Stand-in for the usertrack SDK's module base (outside code that can't be had): a part bound to its runtime. */
public abstract class BaseModule {

    protected AppRuntime runtime;

    public BaseModule(AppRuntime aRuntime) {
        runtime = aRuntime;
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
