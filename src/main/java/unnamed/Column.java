/*
 * Runtime annotation on fields that maps each to a database column, carrying its name, default,
 * nullability, auto-increment flag, index value and index names, which ColumnConfig reads through
 * reflection.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据库列字段，所有需要映射到DB的字段上都需要声明该annotation<br/>
 * <p/>
 * 只支持简单类型 <br/>
 * <p/>
 * 本地化数据库字段
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({
	java.lang.annotation.ElementType.FIELD
})
public @interface Column {

	// Sentinel meaning no default; ColumnConfig leaves defaultValue null when it sees this exact
	// string.
	static String UNSET_VALUE = "_ali_sqlite_val_";

	/**
	 * 数据库列字段名，默认用字段的名称
	 */
	String name() default "";

	/**
	 * 列初始化值。默认不设置
	 */
	String defaultValue() default UNSET_VALUE;

	/**
	 * 是否可空，默认都是可空的
	 */
	boolean nullable() default true;

	/**
	 * 是否自增
	 */
	boolean autoIncrement() default false;

	/**
	 * 列的index值
	 */
	int index() default 0;

	/**
	 * 建立索引的名称，多个用逗号分隔
	 */
	String indexNames() default "";

	/**
	 * 建立唯一索引的名称，多个用逗号分隔
	 */
	String uniqueNames() default "";
}
