// Stand-in for the Ruby plug-in's RContainer: a class, module or method body that holds other declarations.
package org.jetbrains.plugins.ruby.ruby.lang.psi.holders;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNameIdentifierOwner;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;

import java.util.List;

public interface RContainer extends PsiNameIdentifierOwner {
  @NotNull List<PsiElement> getStructureElements();

  @NotNull Type getSymbolType();

  @NotNull FQN getFqn();
}
