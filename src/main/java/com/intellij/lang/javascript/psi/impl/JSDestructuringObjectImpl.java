/*
 * Object destructuring patterns are exposed as PSI that finds their properties among the tree
 * node's direct children of the two property element types. The static getProperties(ASTNode) does
 * the child lookup. Both instance methods go through it on getNode(): findProperty matches one
 * property by name, and getProperties(), the instance method, converts every node to its PSI.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.psi.JSDestructuringObject;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.lang.javascript.psi.stubs.impl.JSDestructuringObjectStubImpl;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of an object destructuring pattern: {a, b: c}.
 */
public class JSDestructuringObjectImpl extends JSStubElementImpl<JSStubElement<?>> implements JSDestructuringObject {
  /**
   * A full property ({b: c}) and a shorthand one ({b}) both count; a child of any other element
   * type is never returned by getProperties or found by findProperty.
   */
  private static final TokenSet PROPERTIES = TokenSet.create(JSStubElementTypes.DESTRUCTURING_PROPERTY, JSStubElementTypes.DESTRUCTURING_SHORTHANDED_PROPERTY);

  public JSDestructuringObjectImpl(@NotNull ASTNode node) {
    super(node);
  }

  public JSDestructuringObjectImpl(@NotNull JSDestructuringObjectStubImpl stub) {
    super(stub, JSStubElementTypes.DESTRUCTURING_OBJECT);
  }

  @Override
  public @Nullable JSDestructuringProperty findProperty(@NotNull String name) {
    // Properties are scanned in source order, so when two have the same name the first one wins;
    // each property's first leaf is reached by descending through first children.
    for (ASTNode property : getProperties(getNode())) {
      ASTNode leaf = property;
      while (leaf.getFirstChildNode() != null) leaf = leaf.getFirstChildNode();
      // The first leaf is the key ({b: c}, {'b': c}) or the variable name of a shorthand ({b}, {b = 1}).
      if (name.equals(StringUtil.unquoteString(leaf.getText()))) return (JSDestructuringProperty)property.getPsi();
    }
    // Null when no property's first leaf, once unquoted, equals the name; an empty pattern {} also
    // gives null.
    return null;
  }

  @Override
  public JSDestructuringProperty @NotNull [] getProperties() {
    ASTNode[] nodes = getProperties(getNode());
    JSDestructuringProperty[] properties = new JSDestructuringProperty[nodes.length];
    // Each node's PSI is cast to JSDestructuringProperty, and the array keeps the order and length
    // of the nodes.
    for (int i = 0; i < nodes.length; i++) properties[i] = (JSDestructuringProperty)nodes[i].getPsi();
    return properties;
  }

  /** The property nodes of an object pattern node, in order. */
  public static ASTNode @NotNull [] getProperties(@NotNull ASTNode node) {
    return node.getChildren(PROPERTIES);
  }
}
