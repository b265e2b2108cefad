/*
 * An Executor that drops every submitted command without running it.
 */
package unnamed;

import java.util.concurrent.Executor;

public class NoOpExecutor implements Executor {

    @Override
    public void execute(Runnable command) {

    }
}
