package unnamed;

public interface Attribute<T> {
    AttributeKey<T> key();

    T get();

    void set(T value);

    T getAndRemove();

    void remove();

    boolean exists();
}
