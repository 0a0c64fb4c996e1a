package com.intellij.lang.javascript.psi;

/**
 * PSI of a property of an object pattern written as the bare name it binds: the a of {a} = obj.
 */
public interface JSDestructuringShorthandedProperty extends JSDestructuringProperty {
  /** The variable the property binds: the a of {a}. */
  @Override
  @org.jetbrains.annotations.Nullable JSVariable getDestructuringElement();
}
