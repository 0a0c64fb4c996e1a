// Stand-in for the Ruby plug-in's RBodyStatement: a body with its rescue, else and ensure blocks (of a method, class or begin).
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface RBodyStatement extends RPsiElement {
  @NotNull RCompoundStatement getCompoundStatement();
}
