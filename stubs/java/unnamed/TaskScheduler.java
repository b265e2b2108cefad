package unnamed;

/** Stand-in for the usertrack SDK's task scheduler (outside code that can't be had): it schedules nothing. */
public class TaskScheduler extends ConfigBusiness {

    public TaskScheduler(AppRuntime runtime) {
        super(runtime);
    }

    public void start() {
    }

    public void stop() {
    }
}
