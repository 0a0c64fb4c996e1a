// Stand-in for the host platform's Presentation annotation: how a class's objects are named and drawn in the IDE (type name, icon).
package com.intellij.ide.presentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Presentation {
  String typeName() default "";

  String icon() default "";
}
