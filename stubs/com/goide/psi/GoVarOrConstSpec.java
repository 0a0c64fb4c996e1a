// Stand-in for the Go plug-in's GoVarOrConstSpec: one spec of a var or const declaration.
package com.goide.psi;

import java.util.List;
import org.jetbrains.annotations.NotNull;

public interface GoVarOrConstSpec extends GoCompositeElement {
  @NotNull List<? extends GoVarOrConstDefinition> getDefinitionList();
}
