/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the @Table annotation of the
 * entity classes, written from its uses in this tree. It keeps the table name at run time.
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 实体对应的表名
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    String name();
}
