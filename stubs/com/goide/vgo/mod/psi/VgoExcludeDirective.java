// Stand-in for the Go plug-in's VgoExcludeDirective: the exclude directive.
package com.goide.vgo.mod.psi;

import com.intellij.psi.PsiElement;
import java.util.List;
import org.jetbrains.annotations.NotNull;

public interface VgoExcludeDirective extends PsiElement {
  @NotNull List<VgoModuleSpec> getModuleSpecList();
}
