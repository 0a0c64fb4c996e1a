// Stand-in for the host platform's DynamicContextProvider: moves the start offset of a path reference past a dynamic prefix.
package com.intellij.openapi.paths;

import com.intellij.psi.PsiElement;

public interface DynamicContextProvider {
  int getOffset(PsiElement element, int offset, String elementText);
}
