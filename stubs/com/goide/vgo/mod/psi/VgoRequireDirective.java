// Stand-in for the Go plug-in's VgoRequireDirective: the require directive.
package com.goide.vgo.mod.psi;

import com.intellij.psi.PsiElement;
import java.util.List;
import org.jetbrains.annotations.NotNull;

public interface VgoRequireDirective extends PsiElement {
  @NotNull List<VgoModuleSpec> getModuleSpecList();
}
