package com.intellij.lang.ecmascript6.resolve;

import com.intellij.psi.scope.PsiScopeProcessor;

/**
 * Takes the elements a module exports, one by one, as a module's exports providers hand them over.
 */
public interface JSModuleElementsProcessor extends PsiScopeProcessor {
}
