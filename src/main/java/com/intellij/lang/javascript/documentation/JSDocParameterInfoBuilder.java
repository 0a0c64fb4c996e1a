/*
 * Holds what the doc comment states about one parameter: optional and rest flags, initial and
 * default values, a doc name, and nested option entries keyed by name.
 */
package com.intellij.lang.javascript.documentation;

import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSDocParameterInfoBuilder extends JSDocBuilderSimpleInfo {
  boolean optional;
  boolean rest;
  @Nullable String initialValue;
  @Nullable String defaultValue;
  @Nullable String docName;
  @Nullable Map<String, JSDocParameterInfoBuilder> optionsMap;

  public void updateFromDecorator(@NotNull JSParameterTypeDecorator decorator) {
    // Overwrites only the type, optional and rest fields from the decorator and leaves the others
    // as they were.
    type = decorator.getSimpleType();
    optional = decorator.isOptional();
    rest = decorator.isRest();
  }
}
