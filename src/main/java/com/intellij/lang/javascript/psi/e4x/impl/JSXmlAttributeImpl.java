package com.intellij.lang.javascript.psi.e4x.impl;

import com.intellij.psi.impl.source.xml.XmlAttributeImpl;

/**
 * An attribute of a JSX tag: {@code name="value"} or {@code name={expression}}.
 */
public class JSXmlAttributeImpl extends XmlAttributeImpl {
}
