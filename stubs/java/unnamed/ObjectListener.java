package unnamed;

/** Stand-in for the usertrack SDK's dispatch callback (outside code that can't be had). */
public interface ObjectListener<T> {
    void handle(T object);
}
