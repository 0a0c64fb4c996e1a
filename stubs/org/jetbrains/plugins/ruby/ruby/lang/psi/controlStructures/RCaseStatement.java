// Stand-in for the Ruby plug-in's RCaseStatement: a case statement with its when branches.
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock;

public interface RCaseStatement extends RBlockStatement {
  @Nullable RElseBlock getElseCase();
}
