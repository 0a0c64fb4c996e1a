package com.intellij.lang.javascript.flow;

import com.intellij.lang.javascript.JSElementType;
import com.intellij.psi.tree.IElementType;

/**
 * Element types of the Flow syntax: the stubbed ones and the plain nodes inside Flow types.
 */
public interface FlowJSElementTypes extends FlowJSStubElementTypes {
  IElementType OBJECT_TYPE_SPREAD = new JSElementType("FLOW_OBJECT_TYPE_SPREAD");
  IElementType TYPE_PREDICATE = new JSElementType("FLOW_TYPE_PREDICATE");
}
