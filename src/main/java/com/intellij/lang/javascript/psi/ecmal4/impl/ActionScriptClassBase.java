package com.intellij.lang.javascript.psi.ecmal4.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the PSI of ActionScript classes, which may implement interfaces that their implements clause does not list.
 */
public abstract class ActionScriptClassBase extends JSClassBase {
  protected ActionScriptClassBase(@NotNull ASTNode node) {
    super(node);
  }

  /** The interfaces the class implements without listing them. */
  public abstract @NotNull Collection<JSClass> getImplicitlyDeclaredInterfaces();
}
