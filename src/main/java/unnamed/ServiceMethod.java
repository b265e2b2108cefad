/*
 * Runtime-retained marker annotation limited to methods, with no attributes.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)  // 注解加在什么地方
public @interface ServiceMethod {

}
