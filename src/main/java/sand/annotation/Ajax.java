/*
 * ActionHandler writes the marked method's return value as a text/html UTF-8 body instead of
 * forwarding; null gives an empty body.
 */
package sand.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 方法返回的字符串直接作为应答
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface Ajax {
	String value() default "";
}
