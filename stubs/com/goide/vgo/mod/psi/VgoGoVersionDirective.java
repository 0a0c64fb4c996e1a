// Stand-in for the Go plug-in's VgoGoVersionDirective: the go version directive.
package com.goide.vgo.mod.psi;

import com.intellij.psi.PsiElement;

public interface VgoGoVersionDirective extends PsiElement {
}
