// Stand-in for the Go plug-in's VgoToolchainDirective: the toolchain directive.
package com.goide.vgo.mod.psi;

import com.intellij.psi.PsiElement;

public interface VgoToolchainDirective extends PsiElement {
}
