// Stand-in for the Ruby plug-in's ArgumentInfo: a parameter of a Ruby method as its signature names it.
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods;

import org.jetbrains.annotations.Nullable;

public interface ArgumentInfo {
  @Nullable String getName();
}
