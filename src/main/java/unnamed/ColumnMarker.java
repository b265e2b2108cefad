/*
 * The compiler discards it, so nothing reads it at runtime and reflection cannot see it.
 */
package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Source-only marker annotation for methods, parameters and fields.
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
@Target({
	java.lang.annotation.ElementType.METHOD, java.lang.annotation.ElementType.PARAMETER, java.lang.annotation.ElementType.FIELD
})
public @interface ColumnMarker {
}
