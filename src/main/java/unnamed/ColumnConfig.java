/*
 * Turns a field carrying @Column into a column description. fromField returns null for unannotated
 * fields; otherwise fromAnnotation resolves the column name, picks a type converter by the field's
 * exact declared type and splits the comma-separated index lists. readValue then reads the field's
 * current value from a model instance by reflection.
 */
package unnamed;

import com.alibaba.bee.DatabaseUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 列的说明，简单类型。
 *
 */
public class ColumnConfig {

    public static final String SEPARATOR = ",";

    public static final String PAIR_SEPARATOR = ":";

    /**
     * Keyed by exact declared class, so only these eight types are accepted; a boxed Integer or
     * any other field type has no entry and makes fromAnnotation throw IllegalArgumentException.
     */
    private static final Map<Class<?>, TypeConverter> converters = new HashMap<Class<?>, TypeConverter>(8);

    static {
        converters.put(String.class, new StringConverter());
        converters.put(boolean.class, new BooleanConverter());
        converters.put(short.class, new ShortConverter());
        converters.put(int.class, new IntConverter());
        converters.put(long.class, new LongConverter());
        converters.put(float.class, new FloatConverter());
        converters.put(double.class, new DoubleConverter());
        converters.put(byte[].class, new BlobConverter());
    }
	
	/**
	 * 列所在field
	 */
	public Field field;

	/**
	 * 列名
	 */
	public String columnName;
	
	/**
	 * 字段类型的转换器
	 */
	public TypeConverter converter;
	
	/**
	 * 初始化列值
	 */
	public String defaultValue;

	/**
	 * 是否可空
	 */
	public boolean nullable = true;

	/**
	 * 是否自增
	 */
	public boolean autoIncrement;
	
	/**
	 * 注解中声明的index值
	 */
	public int index;
	
	/**
	 * 建立索引的映射
	 */
	public String[] indexNames;
	
	/**
	 * 建立唯一索引的映射
	 */
	public String[] uniqueNames;
	
	public Object readValue(Object obj) {
		Object value = null;
		try {
			// setAccessible lets private fields be read; any failure is printed and null is
			// returned, so null can mean either a null field or a failed read.
			field.setAccessible(true);
			value = field.get(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}
	
	/**
	 * 根据字段及其列注解创建列配置
	 * 
	 * @param field 列所在field
	 * @param columnField 字段上的列注解
	 * @return 列配置
	 */
    public static ColumnConfig fromAnnotation(Field field, Column columnField) {

        ColumnConfig c = new ColumnConfig();
        c.field = field;
        c.columnName = DatabaseUtils.defaultIfBlank(columnField.name(), field.getName());

        TypeConverter converter = converters.get(field.getType());
        if (converter == null) {
            throw new IllegalArgumentException("Unsupported field type for " + field.getName());
        }
        c.converter = converter;
        String value = columnField.defaultValue();
        // Only a value other than the sentinel is copied, so an unset default stays null rather
        // than holding the sentinel text.
        if (!Column.UNSET_VALUE.equals(value)) {
            c.defaultValue = value;
        }

        c.nullable = columnField.nullable();
        c.autoIncrement = columnField.autoIncrement();
        c.index = columnField.index();
        c.indexNames = splitNames(columnField.indexNames());
        c.uniqueNames = splitNames(columnField.uniqueNames());

        return c;
    }
	
	private static String[] splitNames(String indexName) {
		if (indexName == null || indexName.length() == 0) {
			return new String[0];
		}

		// Example: "idx_a,idx_b" gives two names, "idx_a" gives one, and an empty string gives an
		// empty array, so the column joins no index.
		return indexName.contains(SEPARATOR)? indexName.split(SEPARATOR) : new String[] { indexName };
	}

    public static ColumnConfig fromField(Field field) {

    	ColumnConfig columnConfig = null;

    	Column columnField = field.getAnnotation(Column.class);
    	if (columnField != null) {
    		columnConfig = fromAnnotation(field, columnField);
    	}

        return columnConfig;
    }
}
