package com.intellij.lang.javascript.frameworks.jsx;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

/**
 * A component a JSX tag resolves to: its declarations and the type of its props.
 */
public interface JSXComponent {
  @NotNull
  Collection<? extends PsiElement> getElements();

  @Nullable
  JSRecordType getProps();

  /**
   * Whether the component was found by name only, so its props are not checked strictly.
   */
  boolean isWeakResolve();
}
