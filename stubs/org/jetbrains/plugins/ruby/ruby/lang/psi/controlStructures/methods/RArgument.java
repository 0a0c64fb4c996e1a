// Stand-in for the Ruby plug-in's RArgument: a parameter in a Ruby method's signature.
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface RArgument extends RPsiElement {
  @NotNull ArgumentInfo getArgumentInfo();
}
