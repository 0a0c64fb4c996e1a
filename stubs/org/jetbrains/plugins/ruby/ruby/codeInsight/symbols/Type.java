// Stand-in for the Ruby plug-in's symbol Type: the kind of a Ruby symbol (class, module, method, ...).
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols;

import org.jetbrains.annotations.NotNull;

public interface Type {
  @NotNull String getPresentableName();
}
