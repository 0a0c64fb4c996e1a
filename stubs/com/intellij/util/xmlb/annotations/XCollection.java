// Stand-in for the host platform's XCollection: how a collection property is written in serialized state.
package com.intellij.util.xmlb.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface XCollection {
  String propertyElementName() default "";

  String elementName() default "";

  String valueAttributeName() default "";

  Style style() default Style.v1;

  enum Style { v1, v2 }
}
