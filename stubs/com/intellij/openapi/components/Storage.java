// Stand-in for the host platform's Storage: a file that holds component state.
package com.intellij.openapi.components;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Storage {
  String value() default "";

  RoamingType roamingType() default RoamingType.DEFAULT;

  boolean deprecated() default false;
}
