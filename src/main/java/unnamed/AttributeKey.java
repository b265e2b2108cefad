package unnamed;

/**
 * Key of an {@link Attribute}; keys are compared by identity.
 */
public final class AttributeKey<T> {
    private final String name;

    public AttributeKey(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
