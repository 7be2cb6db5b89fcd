/*
 * Stand-in of the host platform: marks a getter as a serialized simple property; alias is its
 * column for the ORM.
 */
package kd.bos.dataentity.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SimplePropertyAttribute {
    boolean isPrimaryKey() default false;

    String alias() default "";
}
