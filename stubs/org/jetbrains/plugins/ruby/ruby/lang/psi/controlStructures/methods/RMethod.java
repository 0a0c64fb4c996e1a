// Stand-in for the Ruby plug-in's RMethod: a Ruby method definition.
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods;

import com.intellij.psi.PsiNameIdentifierOwner;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

import java.util.List;

public interface RMethod extends PsiNameIdentifierOwner {
  @NotNull List<ArgumentInfo> getArgumentInfos();

  @Override
  @NotNull String getName();

  /** The class, module or file body the method is defined in. */
  @Nullable RContainer getParentContainer();

  @Nullable RMethodName getMethodName();

  /** The statements of the method's body. */
  @Nullable RCompoundStatement getCompoundStatement();
}
