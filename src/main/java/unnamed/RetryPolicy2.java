/*
 * Meta-annotation carrying retry intervals and an enabled flag, both empty or off by default; it
 * is kept in class files but not visible at runtime.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(value = ElementType.ANNOTATION_TYPE)
public @interface RetryPolicy2 {
    long[] intervals() default {};

    boolean enabled() default false;
}
