/*
 * Decides whether a reflected field takes part in marshalling: it must carry FieldIndex and be
 * public and non-static; MetaCache applies this test when collecting fields.
 */
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 规则
 * 1. 带FieldIndex,
 * 2. 非static
 * 3. public
 */

public class FieldFilter {
	/** 判断属性是否是封送的属性 */
	public static boolean isMarshalField(Field field) {
		if (!field.isAnnotationPresent(FieldIndex.class)) {
			return false;
		}
		
		int modifier = field.getModifiers();
		
		if (!Modifier.isPublic(modifier) || Modifier.isStatic(modifier))
			return false;

		return true;
	}
	
	private FieldFilter() {
		
	}
}
