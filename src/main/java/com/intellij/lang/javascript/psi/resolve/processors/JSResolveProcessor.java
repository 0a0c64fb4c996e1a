package com.intellij.lang.javascript.psi.resolve.processors;

import com.intellij.psi.scope.PsiScopeProcessor;

/**
 * A processor that JavaScript scopes feed with the declarations they hold while a name is resolved or completed.
 */
public interface JSResolveProcessor extends PsiScopeProcessor {
}
