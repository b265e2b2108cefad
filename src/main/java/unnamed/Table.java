/*
 * Runtime annotation giving the table name for a mapped class; the name defaults to empty.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据库表映射
 * <p>
 * 此annotation声明在类型上
 * </p>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({
	java.lang.annotation.ElementType.TYPE
})
public @interface Table {

	/**
	 * 表名
	 */
	String name() default "";
}
