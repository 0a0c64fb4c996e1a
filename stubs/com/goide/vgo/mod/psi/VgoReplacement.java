// Stand-in for the Go plug-in's VgoReplacement: one replacement of a replace directive.
package com.goide.vgo.mod.psi;

import com.intellij.psi.PsiElement;

public interface VgoReplacement extends PsiElement {
}
