/*
 * ActionHandler.checkAccess reads it after the class-level AccessControl, so a method is held to
 * both.
 */
package sand.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 方法级权限："session" 须登录，其它值为须有权限的功能号
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface CandoCheck {
	String value();
}
