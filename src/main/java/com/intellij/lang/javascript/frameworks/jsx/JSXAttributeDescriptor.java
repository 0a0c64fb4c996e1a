package com.intellij.lang.javascript.frameworks.jsx;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.xml.XmlAttributeDescriptor;

import org.jetbrains.annotations.Nullable;

/**
 * An attribute of a JSX tag, with the JavaScript type its value takes (null where none is known).
 */
public interface JSXAttributeDescriptor extends XmlAttributeDescriptor {
  @Nullable
  JSType getValueType();
}
