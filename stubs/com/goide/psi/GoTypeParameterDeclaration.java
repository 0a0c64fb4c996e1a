// Stand-in for the Go plug-in's GoTypeParameterDeclaration: a type parameter declaration.
package com.goide.psi;

import java.util.List;
import org.jetbrains.annotations.NotNull;

public interface GoTypeParameterDeclaration extends GoCompositeElement {
  @NotNull List<GoTypeParamDefinition> getTypeParamDefinitionList();
}
