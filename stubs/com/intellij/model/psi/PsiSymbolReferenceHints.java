// Stand-in for the host platform's PsiSymbolReferenceHints: what a caller wants of the references asked for (no hints are read here).
package com.intellij.model.psi;

public interface PsiSymbolReferenceHints {
}
