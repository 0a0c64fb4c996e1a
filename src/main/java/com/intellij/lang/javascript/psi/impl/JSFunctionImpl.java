/*
 * Function declarations and methods read their name, kind, parameters, attributes and written
 * return type from the syntax tree; only getName prefers a named stub. getNameNode is the shared
 * pivot: getName, getNameIdentifier and setName use it, and getKind scans for get/set keywords
 * only up to it. Parameters come from the first parameter-list child, and getParameterVariables
 * narrows them to JSParameter entries. getNamespace returns null, so the qualified name equals the
 * simple name.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.lang.javascript.psi.stubs.impl.JSNamedObjectStubBase;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSTypeParser;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a function declaration or a method, and the base of function expressions: name, parameters, kind and written
 * return type, read from the tree.
 */
public class JSFunctionImpl<T extends JSStubElement<? extends JSFunction>> extends JSFunctionBaseImpl<T> implements JSFunction, JSElementBase, JSQualifiedNamedElement {
  /**
   * The platform's method icon, fetched through IconManager when the class is loaded; nothing in
   * this class reads it.
   */
  public static final javax.swing.Icon CONSTRUCTOR_ICON = com.intellij.ui.IconManager.getInstance().getPlatformIcon(com.intellij.ui.PlatformIcons.Method);
  public JSFunctionImpl(@NotNull ASTNode node) {
    super(node);
  }

  public JSFunctionImpl(@NotNull T stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  /** The name leaf: the last identifier name before the parameter list, the "function" keyword aside. */
  private @Nullable ASTNode getNameNode() {
    ASTNode name = null;
    // Children are walked left to right and the match keeps being overwritten, so the last
    // identifier-name token before the parameters wins. In get foo(), foo comes after get, so foo
    // is kept even if get also counts as an identifier name.
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      // Stops at the parameter list or a bare '(' so parameter names are never taken for the
      // function name.
      if (JSElementTypes.PARAMETER_LISTS.contains(child.getElementType()) || child.getElementType() == JSTokenTypes.LPAR) break;
      // The function keyword is excluded explicitly, since it could otherwise be taken for the
      // name.
      if (JSKeywordSets.IDENTIFIER_NAMES.contains(child.getElementType()) && child.getElementType() != JSTokenTypes.FUNCTION_KEYWORD) {
        name = child;
      }
    }
    // Null when no identifier name precedes the parameters, as for function () {}.
    return name;
  }

  /** The name kept in the stub where the function is built from one, else read from the tree. */
  @Override
  public @Nullable String getName() {
    // A stub of any other type, or no stub, falls through to the tree scan.
    if (getStub() instanceof JSNamedObjectStubBase<?> stub) return stub.getName();
    ASTNode name = getNameNode();
    return name != null ? name.getText() : null;
  }

  @Override
  public @Nullable PsiElement getNameIdentifier() {
    ASTNode name = getNameNode();
    return name != null ? name.getPsi() : null;
  }

  @Override
  public PsiElement setName(@NotNull String name) {
    ASTNode nameNode = getNameNode();
    // An anonymous function has no name leaf to replace, so renaming it throws
    // IncorrectOperationException.
    if (nameNode == null) throw new IncorrectOperationException("An anonymous function is not renamed: " + name);
    // A name starting with # becomes a private identifier token, so #run names a private method;
    // any other name becomes a plain identifier token.
    nameNode.getPsi().replace(JSChangeUtil.createTokenElement(this, name.startsWith("#") ? JSTokenTypes.PRIVATE_IDENTIFIER : JSTokenTypes.IDENTIFIER, name));
    return this;
  }

  @Override
  public @NotNull FunctionKind getKind() {
    ASTNode name = getNameNode();
    // Only direct child tokens before the name node are scanned. When there is no name node, the
    // loop covers all direct children.
    for (ASTNode child = getNode().getFirstChildNode(); child != null && child != name; child = child.getTreeNext()) {
      if (child.getElementType() == JSTokenTypes.GET_KEYWORD) return FunctionKind.GETTER;
      if (child.getElementType() == JSTokenTypes.SET_KEYWORD) return FunctionKind.SETTER;
    }
    // A constructor only when named constructor and directly inside a class; a top-level function
    // constructor() {} is SIMPLE.
    return "constructor".equals(getName()) && getParent() instanceof JSClass ? FunctionKind.CONSTRUCTOR : FunctionKind.SIMPLE;
  }

  @Override
  public JSParameterListElement @NotNull [] getParameters() {
    JSParameterList list = getParameterList();
    // An empty array, not null, when the function has no parameter list child.
    return list != null ? list.getParameters() : new JSParameterListElement[0];
  }

  @Override
  public @Nullable JSParameterList getParameterList() {
    // The first direct child of type JSParameterList.
    return PsiTreeUtil.getChildOfType(this, JSParameterList.class);
  }

  @Override
  public JSParameter @NotNull [] getParameterVariables() {
    List<JSParameter> parameters = new ArrayList<>();
    for (JSParameterListElement parameter : getParameters()) {
      // Elements that are not JSParameter are dropped, so the result can be shorter than
      // getParameters().
      if (parameter instanceof JSParameter) parameters.add((JSParameter)parameter);
    }
    return parameters.toArray(new JSParameter[0]);
  }

  /** The return type written after the parameter list; null where none is written. */
  @Override
  public @Nullable JSType getReturnType() {
    JSTypeDeclaration typeElement = PsiTreeUtil.getChildOfType(this, JSTypeDeclaration.class);
    // The first JSTypeDeclaration child's text is parsed into a new JSType on every call, with a
    // type source made from this function.
    return typeElement != null ? JSTypeParser.createType(getProject(), typeElement.getText(), JSTypeSourceFactory.createTypeSource(this, true)) : null;
  }

  /**
   * The return type of the function as seen from the scope (where it is called or completed); the written return type, as no
   * type parameters are substituted here. The scope may be null.
   */
  public static @Nullable JSType getReturnTypeInContext(@NotNull com.intellij.lang.javascript.psi.JSFunctionItem function, @Nullable PsiElement scope) {
    // The scope is not used; the result is the function's own getReturnType().
    return function.getReturnType();
  }

  @Override
  public boolean isGetProperty() {
    return getKind() == FunctionKind.GETTER;
  }

  @Override
  public boolean isSetProperty() {
    return getKind() == FunctionKind.SETTER;
  }

  @Override
  public boolean isShorthandArrowFunction() {
    // An arrow function with no block body, as in x => x + 1.
    return isArrowFunction() && getBlock() == null;
  }

  @Override
  public @Nullable String getQualifiedName() {
    // Same as getName, since getNamespace supplies no qualifier.
    return getName();
  }

  @Override
  public @Nullable JSAttributeList getAttributeList() {
    return PsiTreeUtil.getChildOfType(this, JSAttributeList.class);
  }

  @Override
  public @NotNull JSContext getJSContext() {
    return JSContext.INSTANCE;
  }

  @Override
  public @NotNull JSAttributeList.AccessType getAccessType() {
    JSAttributeList attributeList = getAttributeList();
    // PUBLIC when the function has no attribute list.
    return attributeList != null ? attributeList.getAccessType() : JSAttributeList.AccessType.PUBLIC;
  }

  @Override
  public @Nullable JSQualifiedName getNamespace() {
    return null;
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // JavaScript visitors get visitJSFunctionDeclaration, while the function expression subclass
    // overrides this to call its own visit method.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSFunctionDeclaration(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
