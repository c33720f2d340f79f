/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the @Column annotation of the
 * entity fields, written from its uses in this tree. It keeps the column name at run time.
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段对应的列名
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String column();
}
