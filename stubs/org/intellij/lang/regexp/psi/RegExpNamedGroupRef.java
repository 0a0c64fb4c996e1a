// Stand-in for the RegExp plug-in's RegExpNamedGroupRef (org.intellij.lang.regexp.psi): a reference to a named group and its syntax.
package org.intellij.lang.regexp.psi;

public interface RegExpNamedGroupRef extends RegExpElement {
  boolean isPythonNamedGroupRef();

  boolean isNamedGroupRef();
}
