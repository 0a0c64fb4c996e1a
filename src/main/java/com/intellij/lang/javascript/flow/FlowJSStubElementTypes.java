/*
 * Holds shared element-type singletons as interface constants, each built once when the interface
 * is initialised. FlowJSElementTypes extends this interface, so these constants can also be
 * reached through it. Eight of the nine constants are JSStubElementType instances, each from its
 * own type class. The class expression is the one plain JSElementType.
 */
package com.intellij.lang.javascript.flow;

import com.intellij.lang.javascript.JSElementType;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.types.FlowJSDeclareExportDeclarationElementType;
import com.intellij.lang.javascript.types.FlowJSFunctionElementType;
import com.intellij.lang.javascript.types.FlowJSFunctionExpressionElementType;
import com.intellij.lang.javascript.types.FlowJSFunctionSignatureElementType;
import com.intellij.lang.javascript.types.FlowJSFunctionTypeElementType;
import com.intellij.lang.javascript.types.FlowJSMaybeTypeElementType;
import com.intellij.lang.javascript.types.FlowJSModuleElementType;
import com.intellij.lang.javascript.types.FlowJSTypeCastElementType;
import com.intellij.psi.tree.IElementType;

/**
 * Element types of the Flow declarations that the host keeps in its stub tree, each building its Flow PSI; the class
 * expression is a plain JavaScript element type that the parser marks.
 */
public interface FlowJSStubElementTypes {
  /**
   * Each constant is a single shared instance that tree nodes are matched against. Building
   * another instance would give a different type.
   */
  JSStubElementType DECLARE_EXPORT_DECLARATION = new FlowJSDeclareExportDeclarationElementType();
  /**
   * These two constructors take their debug names as arguments; the other stub types are built
   * with no arguments.
   */
  JSStubElementType FLOW_JS_FUNCTION = new FlowJSFunctionElementType("FLOW_JS_FUNCTION");
  JSStubElementType FLOW_JS_FUNCTION_EXPRESSION = new FlowJSFunctionExpressionElementType("FLOW_JS_FUNCTION_EXPRESSION");
  /**
   * It is declared only as an IElementType and built as a plain JSElementType with its name given
   * here. Unlike its neighbours, it has no type class of its own.
   */
  IElementType FLOW_JS_CLASS_EXPRESSION = new JSElementType("FLOW_JS_CLASS_EXPRESSION");
  JSStubElementType FLOW_FUNCTION_SIGNATURE = new FlowJSFunctionSignatureElementType();
  JSStubElementType FLOW_FUNCTION_TYPE = new FlowJSFunctionTypeElementType();
  JSStubElementType MAYBE_TYPE = new FlowJSMaybeTypeElementType();
  JSStubElementType FLOW_MODULE = new FlowJSModuleElementType();
  JSStubElementType TYPE_CAST = new FlowJSTypeCastElementType();
}
