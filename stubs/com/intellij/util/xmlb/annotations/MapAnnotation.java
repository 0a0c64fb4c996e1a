// Stand-in for the host platform's MapAnnotation: how a map property is written in serialized state.
package com.intellij.util.xmlb.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface MapAnnotation {
  boolean surroundWithTag() default true;

  String keyAttributeName() default "key";

  boolean surroundKeyWithTag() default true;
}
