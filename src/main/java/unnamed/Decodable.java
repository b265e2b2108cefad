package unnamed;

/**
 * A msgpack-lite model: its @FieldIndex fields are packed as a map {index: value}
 * and handed back one by one when it is unpacked.
 */
public interface Decodable {
    void decode(int index, Object value);
}
