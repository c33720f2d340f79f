/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the @OnClick annotation,
 * written from its uses in this tree. ViewUtils.inject binds the method, a void m(View), as the
 * click listener of every view whose id is listed.
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 点击事件绑定的 View id
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
    int[] value();
}
