// Stand-in for the Ruby plug-in's FQN: the qualified name of a Ruby class or module, such as A::B.
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class FQN {
  private final List<String> names;

  public FQN(@NotNull List<String> names) {
    this.names = List.copyOf(names);
  }

  public @NotNull String getShortName() {
    return names.isEmpty() ? "" : names.get(names.size() - 1);
  }

  @Override
  public String toString() {
    return String.join("::", names);
  }
}
