// Stand-in for the Go plug-in's GoFieldDeclaration: a field declaration of a struct.
package com.goide.psi;

import java.util.List;
import org.jetbrains.annotations.NotNull;

public interface GoFieldDeclaration extends GoCompositeElement {
  @NotNull List<GoFieldDefinition> getFieldDefinitionList();
}
