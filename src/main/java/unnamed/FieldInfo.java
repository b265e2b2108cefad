/*
 * Holds one marshal field's reflection data and FieldIndex number, as MetaCache fills it.
 */
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

public class FieldInfo {
	public Field field;
	public int index;
	public Class<?> rawType;
	public Type genericType;
}
