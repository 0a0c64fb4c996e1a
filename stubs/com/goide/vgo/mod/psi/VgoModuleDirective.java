// Stand-in for the Go plug-in's VgoModuleDirective: the module directive.
package com.goide.vgo.mod.psi;

import com.intellij.psi.PsiElement;

public interface VgoModuleDirective extends PsiElement {
}
