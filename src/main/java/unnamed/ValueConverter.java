package unnamed;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns what MsgPackDecoder reads (Number, Boolean, Date, byte[], Object[], Map) into the declared
 * type: raw into String or byte[], numbers into the exact box (or Date, or a CodedEnum), arrays into
 * lists or arrays, maps into maps or, for a Decodable, into a model filled through decode(index, value).
 */
public class ValueConverter {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static Object[] convert(Type[] types, Object[] values) throws Exception {
        Object[] result = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            result[i] = convert(types[i], values[i]);
        }
        return result;
    }

    public static Object convert(Type type, Object value) throws Exception {
        Class<?> raw = rawClass(type);
        if (value == null || raw == Void.class) {
            return null;
        }
        if (Decodable.class.isAssignableFrom(raw)) {
            return toModel(raw, value);
        }
        if (value instanceof byte[]) {
            return raw == String.class ? new String((byte[]) value, UTF8) : value;
        }
        if (value instanceof Number) {
            return toNumber(raw, (Number) value);
        }
        if (value instanceof Object[]) {
            Object[] items = (Object[]) value;
            if (raw.isArray()) {
                Type component = type instanceof GenericArrayType
                        ? ((GenericArrayType) type).getGenericComponentType() : raw.getComponentType();
                Object array = Array.newInstance(raw.getComponentType(), items.length);
                for (int i = 0; i < items.length; i++) {
                    Array.set(array, i, convert(component, items[i]));
                }
                return array;
            }
            List<Object> list = new ArrayList<Object>(items.length);
            for (Object item : items) {
                list.add(convert(typeArgument(type, 0), item));
            }
            return list;
        }
        if (value instanceof Map) {
            Map<Object, Object> map = new HashMap<Object, Object>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                map.put(convert(typeArgument(type, 0), e.getKey()), convert(typeArgument(type, 1), e.getValue()));
            }
            return map;
        }
        return value;
    }

    private static Object toModel(Class<?> raw, Object value) throws Exception {
        Decodable model = (Decodable) raw.newInstance();
        if (value instanceof Map) {
            List<FieldInfo> fields = MetaCache.getMeta(raw).fields;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                int index = ((Number) e.getKey()).intValue();
                for (FieldInfo field : fields) {
                    if (field.index == index) {
                        model.decode(index, convert(field.genericType, e.getValue()));
                    }
                }
            }
        }
        return model;
    }

    private static Object toNumber(Class<?> raw, Number n) {
        if (raw == Long.class || raw == long.class) {
            return n.longValue();
        } else if (raw == Integer.class || raw == int.class) {
            return n.intValue();
        } else if (raw == Short.class || raw == short.class) {
            return n.shortValue();
        } else if (raw == Byte.class || raw == byte.class) {
            return n.byteValue();
        } else if (raw == Double.class || raw == double.class) {
            return n.doubleValue();
        } else if (raw == Float.class || raw == float.class) {
            return n.floatValue();
        } else if (raw == Date.class) {
            return new Date(n.longValue());
        } else if (raw.isEnum() && CodedEnum.class.isAssignableFrom(raw)) {
            for (Object constant : raw.getEnumConstants()) {
                if (((CodedEnum) constant).getCode() == n.intValue()) {
                    return constant;
                }
            }
            return null;
        }
        return n;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        } else if (type instanceof ParameterizedType) {
            return rawClass(((ParameterizedType) type).getRawType());
        } else if (type instanceof GenericArrayType) {
            return Array.newInstance(rawClass(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
        }
        return Object.class;
    }

    private static Type typeArgument(Type type, int i) {
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[i] : Object.class;
    }
}
