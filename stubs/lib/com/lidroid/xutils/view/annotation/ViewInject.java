/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the @ViewInject annotation,
 * written from its uses in this tree. ViewUtils.inject fills the field with the view of this id.
 */
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 要注入的 View 的 id
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    int value();
}
