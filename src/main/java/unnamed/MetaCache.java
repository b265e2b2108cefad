/*
 * Builds and caches, per class, the list of marshal fields and whether the class declares a method
 * named decode. getMeta scans declared fields through FieldFilter, copying each field's annotated
 * index, raw type and generic type into a FieldInfo, then scans declared methods. The result is
 * stored in a shared concurrent map so later lookups for the same class skip reflection.
 */
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/** 
 * 存放类相关的元信息
 */
public class MetaCache {
	private static ConcurrentHashMap<Class<?>, ClassMeta> cache = new ConcurrentHashMap<Class<?>, ClassMeta>();

	public static class ClassMeta {
		public Class<?> marshalClass;
		public List<FieldInfo> fields;
		public boolean hasDecodeMethod = true;
		
		private ClassMeta(Class<?> clazz, List<FieldInfo> fields, boolean hasDecodeMethod) {
			this.marshalClass = clazz;
			this.fields = fields;
			this.hasDecodeMethod = hasDecodeMethod;
		}
	}
	
	/** 获取类的元信息 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static ClassMeta getMeta(Class<?> clazz) {
		ClassMeta meta = cache.get(clazz);
		if (meta == null) {
			// getDeclaredFields covers only this class, not its superclasses, and returns fields
			// in no particular order; that order is the one in which the encoder writes them.
			Field[] fields = clazz.getDeclaredFields();
			List<FieldInfo> fieldArray = new ArrayList<FieldInfo>();
			for(Field field : fields) {
				if (FieldFilter.isMarshalField(field)) {
					FieldInfo fieldInfo = new FieldInfo();
					fieldInfo.field = field;
					fieldInfo.index = field.getAnnotation(FieldIndex.class).index();
					fieldInfo.rawType = field.getType();
					fieldInfo.genericType = field.getGenericType();
					fieldArray.add(fieldInfo);
				}
			}
			
			boolean hasDecode = false;
			Method[] methods = clazz.getDeclaredMethods();
			for(Method method : methods) {
				if ("decode".equals(method.getName())) {
					hasDecode = true;
					break;
				}
			}
				
			ClassMeta created = new ClassMeta(clazz, fieldArray, hasDecode);
			cache.putIfAbsent(clazz, created);
			meta = created;
		}
		
		return meta;
	}
}
