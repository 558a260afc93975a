/*
 * ActionHandler looks at the method first, then the class; when neither carries it, the call is
 * logged.
 */
package sand.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * "false" 时不写 erplog
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface Log2DB {
	String value() default "true";
}
