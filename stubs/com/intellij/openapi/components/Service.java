// Stand-in for the host platform's @Service: marks a light service, created once on first request (see service<T>()).
package com.intellij.openapi.components;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Service {
  Level[] value() default {};

  enum Level {APP, PROJECT}
}
