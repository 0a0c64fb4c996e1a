// Stand-in for the Ruby plug-in's RBeginEndBlockStatement: a BEGIN { } or END { } block.
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface RBeginEndBlockStatement extends RPsiElement {
  @NotNull RCompoundStatement getBody();
}
