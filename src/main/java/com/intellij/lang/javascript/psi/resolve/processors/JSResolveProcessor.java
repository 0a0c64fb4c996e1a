package com.intellij.lang.javascript.psi.resolve.processors;

import com.intellij.psi.scope.PsiScopeProcessor;

import org.jetbrains.annotations.Nullable;

/**
 * A processor that JavaScript scopes feed with the declarations they hold while a name is resolved or completed.
 */
public interface JSResolveProcessor extends PsiScopeProcessor {
  /** The name looked for; null where every name is wanted (completion). */
  @Nullable String getName();
}
