// Stand-in for the CSS plug-in's description of an accepted value: how many times it may occur.
package com.intellij.psi.css.descriptor.value;

public interface CssValueDescriptor {
  int getMinOccur();

  int getMaxOccur();
}
