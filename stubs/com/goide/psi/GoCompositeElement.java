// Stand-in for the Go plug-in's GoCompositeElement: any element of a Go tree.
package com.goide.psi;

import com.intellij.psi.PsiElement;

public interface GoCompositeElement extends PsiElement {
}
