/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the @Id annotation of the
 * entity key fields, written from its uses in this tree (bare @Id, or @Id(column = "ID")). The column
 * name is optional; it is empty when not given.
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 主键字段，列名可省略
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
    String column() default "";
}
