// Stand-in for the CSS plug-in's plain function descriptor: a name, its argument descriptor and its term type.
package com.intellij.psi.css.descriptor;

import com.intellij.psi.css.CssTermType;
import com.intellij.psi.css.descriptor.value.CssValueDescriptor;
import org.jetbrains.annotations.NotNull;

public class CssFunctionDescriptorStub implements CssFunctionDescriptor {
  private final String myName;
  private final CssValueDescriptor myValueDescriptor;
  private final CssTermType myType;

  public CssFunctionDescriptorStub(@NotNull String name, @NotNull CssValueDescriptor valueDescriptor, @NotNull CssTermType type) {
    myName = name;
    myValueDescriptor = valueDescriptor;
    myType = type;
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }

  @Override
  public @NotNull CssValueDescriptor getValueDescriptor() {
    return myValueDescriptor;
  }

  public @NotNull CssTermType getType() {
    return myType;
  }
}
