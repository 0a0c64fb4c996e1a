// Stand-in for the Go plug-in's VgoReplaceDirective: the replace directive.
package com.goide.vgo.mod.psi;

import com.intellij.psi.PsiElement;
import java.util.List;
import org.jetbrains.annotations.NotNull;

public interface VgoReplaceDirective extends PsiElement {
  @NotNull List<VgoReplacement> getReplacementList();
}
