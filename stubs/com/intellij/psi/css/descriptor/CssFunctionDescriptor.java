// Stand-in for the CSS plug-in's description of a CSS function such as theme().
package com.intellij.psi.css.descriptor;

import com.intellij.psi.css.descriptor.value.CssValueDescriptor;
import org.jetbrains.annotations.NotNull;

public interface CssFunctionDescriptor {
  @NotNull String getName();

  @NotNull CssValueDescriptor getValueDescriptor();
}
