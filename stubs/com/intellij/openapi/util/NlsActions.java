// Stand-in for the host platform's NlsActions: annotations that mark action texts.
package com.intellij.openapi.util;

import java.lang.annotation.*;

public final class NlsActions {
  @Retention(RetentionPolicy.CLASS)
  @Target({ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE, ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
  public @interface ActionText {
  }

  @Retention(RetentionPolicy.CLASS)
  @Target({ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE, ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
  public @interface ActionDescription {
  }
}
