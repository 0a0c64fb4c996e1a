// Stand-in for the Ruby plug-in's Visibility: the visibility of a Ruby method.
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods;

public enum Visibility {
  PUBLIC,
  PROTECTED,
  PRIVATE
}
