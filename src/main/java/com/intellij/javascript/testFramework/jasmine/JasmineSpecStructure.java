/*
 * Models one test as a leaf of the suite tree: its name, call and optional parent are kept by the
 * base class, and it never has children.
 */
package com.intellij.javascript.testFramework.jasmine;

import com.intellij.lang.javascript.psi.JSCallExpression;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A test: an it(...) or test(...) call.
 */
public class JasmineSpecStructure extends AbstractJasmineElement {
  public JasmineSpecStructure(@NotNull String name, @NotNull JSCallExpression enclosingCallExpression,
                              @Nullable JasmineSuiteStructure parent) {
    super(name, enclosingCallExpression, parent);
  }

  @Override
  public @NotNull List<AbstractJasmineElement> getChildren() {
    // An immutable empty list; only suites collect children through their own list.
    return Collections.emptyList();
  }
}
