/*
 * Answers modifier and access questions for a declaration's attribute list. Modifiers come from
 * the stub when there is one, otherwise from keyword tokens among the node's direct children.
 * Access is always read from the tree, checking private, then protected, then internal, with
 * public as the default.
 */
package com.intellij.lang.javascript.psi.ecmal4.impl;

import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.stubs.JSAttributeListStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.tree.IElementType;

import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * PSI of the modifiers of a declaration: export, static, abstract and the rest, as keywords in the list.
 */
public class JSAttributeListImpl extends JSStubElementImpl<JSAttributeListStub> implements JSAttributeList {
  /**
   * Maps each modifier to the keyword token that marks it in the tree. Map.of builds the pairs,
   * and the EnumMap copy keeps them in enum order.
   */
  private static final Map<ModifierType, IElementType> MODIFIER_KEYWORDS = new EnumMap<>(Map.of(
    ModifierType.STATIC, JSTokenTypes.STATIC_KEYWORD, ModifierType.FINAL, JSTokenTypes.FINAL_KEYWORD,
    ModifierType.DYNAMIC, JSTokenTypes.DYNAMIC_KEYWORD, ModifierType.OVERRIDE, JSTokenTypes.OVERRIDE_KEYWORD,
    ModifierType.ABSTRACT, JSTokenTypes.ABSTRACT_KEYWORD, ModifierType.DECLARE, JSTokenTypes.DECLARE_KEYWORD));

  public JSAttributeListImpl(@NotNull ASTNode node) {
    super(node);
  }

  public JSAttributeListImpl(@NotNull JSAttributeListStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public boolean hasModifier(@NotNull ModifierType modifier) {
    // A stub answers without loading the tree, so files backed by stubs stay unparsed.
    JSAttributeListStub stub = getStub();
    if (stub != null) return stub.hasModifier(modifier);
    // Only direct children count, so a keyword nested deeper is not found.
    return getNode().findChildByType(MODIFIER_KEYWORDS.get(modifier)) != null;
  }

  @Override
  public @NotNull AccessType getAccessType() {
    ASTNode node = getNode();
    // The checks run in this order, so a list holding both private and protected gives PRIVATE.
    if (node.findChildByType(JSTokenTypes.PRIVATE_KEYWORD) != null) return AccessType.PRIVATE;
    if (node.findChildByType(JSTokenTypes.PROTECTED_KEYWORD) != null) return AccessType.PROTECTED;
    if (node.findChildByType(JSTokenTypes.INTERNAL_KEYWORD) != null) return AccessType.PACKAGE_LOCAL;
    // When no access keyword is present, the result is PUBLIC.
    return AccessType.PUBLIC;
  }
}
