// Stand-in for the Ruby plug-in's Symbol: an entry of the Ruby symbol model (class, module, method ...).
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import org.jetbrains.annotations.Nullable;

public interface Symbol {
  @Nullable String getName();
}
