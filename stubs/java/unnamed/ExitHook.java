package unnamed;

/** Stand-in for the usertrack SDK's exit hook (outside code that can't be had). */
public interface ExitHook {
    void shutdown();
}
