package unnamed;

/** Stand-in for the usertrack SDK's chain marker (outside code that can't be had). */
public interface ChainActions {
}
