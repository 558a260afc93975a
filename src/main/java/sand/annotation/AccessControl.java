/*
 * Put on a handler class; ActionHandler.checkAccess reads it before every action of that class.
 */
package sand.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 类级访问控制："no" 任何人可访问，其它值为用户须有权限的功能号
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface AccessControl {
	String value();
}
