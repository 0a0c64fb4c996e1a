package com.intellij.javascript.testFramework.jasmine;

import com.intellij.lang.javascript.psi.JSCallExpression;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A suite: a describe(...) call and the suites and tests declared in its body, in order.
 */
public class JasmineSuiteStructure extends AbstractJasmineElement {
  private final List<AbstractJasmineElement> myChildren = new ArrayList<>();

  public JasmineSuiteStructure(@NotNull String name, @NotNull JSCallExpression enclosingCallExpression,
                               @Nullable JasmineSuiteStructure parent) {
    super(name, enclosingCallExpression, parent);
  }

  public void addChild(@NotNull AbstractJasmineElement child) {
    myChildren.add(child);
  }

  @Override
  public @NotNull List<AbstractJasmineElement> getChildren() {
    return myChildren;
  }

  /**
   * The first child suite with the name, or null.
   */
  public @Nullable JasmineSuiteStructure findChildSuite(@NotNull String name) {
    for (AbstractJasmineElement child : myChildren) {
      if (child instanceof JasmineSuiteStructure && child.getName().equals(name)) {
        return (JasmineSuiteStructure)child;
      }
    }
    return null;
  }

  /**
   * The first test of this suite (not of its child suites) with the name, or null.
   */
  public @Nullable JasmineSpecStructure findSpec(@NotNull String name) {
    for (AbstractJasmineElement child : myChildren) {
      if (child instanceof JasmineSpecStructure && child.getName().equals(name)) {
        return (JasmineSpecStructure)child;
      }
    }
    return null;
  }
}
