// Stand-in for the host platform's TemplateImpl: a live template's text with $NAME$ variables.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.Template;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class TemplateImpl extends Template {
  private final String myKey;
  private final String myGroupName;
  private @NotNull String myString = "";
  private final List<Variable> myVariables = new ArrayList<>();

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
    myVariables.removeIf(variable -> variable.getName().equals(name));
    myVariables.add(new Variable(name, expression, defaultValueExpression, isAlwaysStopAt));
  }

  /** The variables in the order they were added. */
  public @NotNull List<Variable> getVariables() {
    return myVariables;
  }

  /** A template of the same text whose variables can be changed without changing this one's. */
  public @NotNull TemplateImpl copy() {
    TemplateImpl copy = new TemplateImpl(myKey, myGroupName);
    copy.myString = myString;
    for (Variable variable : myVariables) {
      copy.addVariable(variable.getName(), variable.getExpression(), variable.getDefaultValueExpression(), variable.getAlwaysStopAt());
    }
    return copy;
  }

  @Override
  public void addTextSegment(@NotNull String text) {
    myString += text;
  }

  /** The variables in the order they were added stand for the segments. */
  @Override
  public @NotNull String getSegmentName(int segmentIndex) {
    return myVariables.get(segmentIndex).getName();
  }
}
