/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the @ContentView annotation,
 * written from its uses in this tree. ViewUtils.inject(Activity) reads it at run time.
 */
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Activity 的布局 id
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ContentView {
    int value();
}
