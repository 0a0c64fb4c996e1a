package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * PSI of a attribute name value pair node.
 */
public interface JSAttributeNameValuePair extends JSElement {
}
