// Stand-in for the Ruby plug-in's RContainer: a class, module or method body that holds other declarations.
package org.jetbrains.plugins.ruby.ruby.lang.psi.holders;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNameIdentifierOwner;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RElementWithFQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;

import java.util.List;

public interface RContainer extends PsiNameIdentifierOwner, RElementWithFQN {
  @NotNull List<PsiElement> getStructureElements();

  @NotNull Type getSymbolType();

  @NotNull FQN getFqn();

  @Override
  @NotNull String getName();

  @NotNull List<RMethod> getMethods();

  /** The class and instance variables the body declares. */
  @NotNull List<RField> getFieldsDeclarations();
}
