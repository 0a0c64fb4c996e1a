// Stand-in for the Go plug-in's VgoRetractSpec: one retracted version.
package com.goide.vgo.mod.psi;

import com.intellij.psi.PsiElement;

public interface VgoRetractSpec extends PsiElement {
}
