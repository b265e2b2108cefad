package unnamed;

public interface Callback2<T> {
    void apply(T response);
}
