package unnamed;

public interface AttributeMap {
    <T> Attribute<T> attr(AttributeKey<T> key);

    boolean hasAttr(AttributeKey key);

    <T> T getAndRemoveAttr(AttributeKey<T> key);
}
