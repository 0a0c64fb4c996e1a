// Stand-in for the host platform's TemplateImpl: a live template's text with $NAME$ variables.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.Template;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

public class TemplateImpl extends Template {
  private final String myKey;
  private final String myGroupName;
  private @NotNull String myString = "";
  private final Map<String, Expression> myVariables = new LinkedHashMap<>();

  public TemplateImpl(@NotNull String key, @NotNull String group) {
    myKey = key;
    myGroupName = group;
  }

  public @NotNull String getKey() {
    return myKey;
  }

  public @NotNull String getGroupName() {
    return myGroupName;
  }

  public @NotNull String getString() {
    return myString;
  }

  public void setString(@NotNull String string) {
    myString = string;
  }

  @Override
  public void addVariable(@NotNull String name, @Nullable Expression expression, @Nullable Expression defaultValueExpression, boolean isAlwaysStopAt) {
    myVariables.put(name, expression != null ? expression : defaultValueExpression);
  }

  /** The variables by name with the expression that gives each its value. */
  public @NotNull Map<String, Expression> getVariables() {
    return myVariables;
  }

  @Override
  public void addTextSegment(@NotNull String text) {
    myString += text;
  }

  /** The variables in the order they were added stand for the segments. */
  @Override
  public @NotNull String getSegmentName(int segmentIndex) {
    return new java.util.ArrayList<>(myVariables.keySet()).get(segmentIndex);
  }
}
