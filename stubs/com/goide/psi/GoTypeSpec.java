// Stand-in for the Go plug-in's GoTypeSpec: one type of a type declaration.
package com.goide.psi;

import java.util.List;
import org.jetbrains.annotations.NotNull;

public interface GoTypeSpec extends GoNamedElement {
  @NotNull List<GoMethodDeclaration> getMethods();
}
