// Stand-in for the host platform's XMap: how a map property is written in serialized state (entry attribute names).
package com.intellij.util.xmlb.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface XMap {
  String propertyElementName() default "";

  String entryTagName() default "entry";

  String keyAttributeName() default "key";

  String valueAttributeName() default "value";
}
