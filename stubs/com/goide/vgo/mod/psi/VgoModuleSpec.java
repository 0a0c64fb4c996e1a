// Stand-in for the Go plug-in's VgoModuleSpec: a module path and version in go.mod.
package com.goide.vgo.mod.psi;

import com.intellij.psi.PsiElement;

public interface VgoModuleSpec extends PsiElement {
}
