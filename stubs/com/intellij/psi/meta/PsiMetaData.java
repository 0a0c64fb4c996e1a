// Stand-in for the host platform's PsiMetaData: declared meta information of an element.
package com.intellij.psi.meta;

public interface PsiMetaData {
}
