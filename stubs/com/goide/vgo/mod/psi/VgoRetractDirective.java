// Stand-in for the Go plug-in's VgoRetractDirective: the retract directive.
package com.goide.vgo.mod.psi;

import com.intellij.psi.PsiElement;
import java.util.List;
import org.jetbrains.annotations.NotNull;

public interface VgoRetractDirective extends PsiElement {
  @NotNull List<VgoRetractSpec> getRetractSpecList();
}
