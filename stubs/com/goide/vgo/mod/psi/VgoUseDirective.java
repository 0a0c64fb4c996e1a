// Stand-in for the Go plug-in's VgoUseDirective: the use directive of go.work.
package com.goide.vgo.mod.psi;

import com.intellij.psi.PsiElement;
import java.util.List;
import org.jetbrains.annotations.NotNull;

public interface VgoUseDirective extends PsiElement {
  @NotNull List<VgoModuleSpec> getModuleSpecList();
}
