/*
 * Holds typed attributes keyed by the identity of their AttributeKey, and creates the backing
 * IdentityHashMap lazily on the first attr call. A compare-and-set through the field updater
 * settles races to create the map. After that, every lookup, insertion and removal synchronizes on
 * the map itself. Each DefaultAttribute keeps a reference to that map so it can remove its own
 * entry.
 */
package com.selrovel.protocol.attribute;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import unnamed.Attribute;
import unnamed.AttributeKey;
import unnamed.AttributeMap;

public class DefaultAttributeMap implements AttributeMap {

    // Field "b" is looked up by name by this updater.
    private static final AtomicReferenceFieldUpdater<DefaultAttributeMap, Map> mapUpdater =
            AtomicReferenceFieldUpdater.newUpdater(DefaultAttributeMap.class, Map.class, "b");


    private volatile Map<AttributeKey<?>, Attribute<?>> b;

    @Override
    @SuppressWarnings("unchecked")
    public <T> Attribute<T> attr(AttributeKey<T> key) {
        Map<AttributeKey<?>, Attribute<?>> map = b;
        if (map == null) {
            map = new IdentityHashMap<AttributeKey<?>, Attribute<?>>(2);
            // Losing the compare-and-set means another thread installed a map first, so its map is
            // used and all attributes end up in one map.
            if (!mapUpdater.compareAndSet(this, null, map)) {
                map = b;
            }
        }

        synchronized (map) {
            Attribute<T> attr = (Attribute<T>) map.get(key);
            // The attribute is created on demand, so repeated calls with one key return the same
            // instance.
            if (attr == null) {
                attr = new DefaultAttribute<T>(map, key);
                map.put(key, attr);
            }
            return attr;
        }
    }

    @Override
    public boolean hasAttr(AttributeKey key) {
        return b != null && b.containsKey(key);
    }

    @Override
    public <T> T getAndRemoveAttr(AttributeKey<T> key) {
        // Checking hasAttr first avoids creating an entry for an absent key; an absent key gives
        // null.
        return hasAttr(key) ? attr(key).getAndRemove() : null;
    }

    public boolean getBoolean(AttributeKey<Boolean> key) {
        return getBooleanOr(key, false);
    }

    public int getInt(AttributeKey<Integer> key) {
        Integer value = hasAttr(key) ? attr(key).get() : null;
        // An absent key and a key with a null value both give 0.
        return value != null ? value : 0;
    }

    public boolean getBooleanOr(AttributeKey<Boolean> key, boolean defaultValue) {
        // Unlike getInt, this goes through attr, so an absent key gets an empty entry; getBoolean
        // on an unset key therefore returns false.
        Attribute<Boolean> attr = attr(key);
        return attr.get() != null ? attr.get() : defaultValue;
    }


    /**
     * The value is held as the AtomicReference contents, while the map entry only records that the
     * attribute exists.
     */
    class DefaultAttribute<T> extends AtomicReference<T> implements Attribute<T> {


        private final AttributeKey<T> key;
        private final Map<AttributeKey<?>, Attribute<?>> map;

        DefaultAttribute(Map<AttributeKey<?>, Attribute<?>> map, AttributeKey<T> key) {
            this.key = key;
            this.map = map;
        }

        @Override
        public AttributeKey<T> key() {
            return key;
        }

        @Override
        public T getAndRemove() {
            // getAndSet clears the value atomically and returns the previous one before the entry
            // is removed.
            T oldValue = getAndSet(null);
            remove0();
            return oldValue;
        }

        @Override
        public void remove() {
            set(null);
            remove0();
        }

        private void remove0() {
            synchronized (map) {
                map.remove(key);
            }
        }

        @Override
        public boolean exists() {
            // exists reports a non-null value, not whether the key is still present in the map.
            return get() != null;
        }

    }

}
