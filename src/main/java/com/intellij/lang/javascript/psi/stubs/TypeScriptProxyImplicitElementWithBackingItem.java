package com.intellij.lang.javascript.psi.stubs;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

/**
 * A proxy implicit element that also keeps the element it was made from (a member of a mapped or merged type), which
 * callers follow in its place.
 */
public interface TypeScriptProxyImplicitElementWithBackingItem extends TypeScriptProxyImplicitElement {
  /** The element the proxy was made from; null where it is gone. */
  @Nullable PsiElement getBackingElement();
}
