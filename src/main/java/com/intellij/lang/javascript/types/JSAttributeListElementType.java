/*
 * Defines the stub element type for attribute lists. The class is not final and has a second
 * constructor that takes a name, so the same stub and PSI logic can be registered under another
 * debug name. Whether a node is stubbed is decided entirely by a shared helper.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.impl.JSAttributeListImpl;
import com.intellij.lang.javascript.psi.stubs.JSAttributeListStub;
import com.intellij.lang.javascript.psi.stubs.impl.JSAttributeListStubImpl;
import com.intellij.lang.javascript.psi.stubs.impl.StubTreeUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class JSAttributeListElementType extends JSStubElementType<JSAttributeListStub, JSAttributeList>{
  public JSAttributeListElementType() {
    super("ATTRIBUTE_LIST");
  }

  /**
   * Lets another instance or subclass reuse this type's behaviour under its own debug name instead
   * of "ATTRIBUTE_LIST".
   */
  public JSAttributeListElementType(@NotNull String name) {
    super(name);
  }

  @NotNull
  @Override
  public JSAttributeListStub createStub(@NotNull JSAttributeList psi, StubElement<?> parentStub) {
    // Passing this rather than a fixed type lets stubs record whichever named instance created
    // them.
    return new JSAttributeListStubImpl(psi, parentStub, this);
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new JSAttributeListImpl(node);
  }

  @NotNull
  @Override
  public JSAttributeListStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    return new JSAttributeListStubImpl(dataStream, parentStub, this);
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    // No rule of its own: the decision is taken from StubTreeUtil for the given node, and no null
    // check is done first.
    return StubTreeUtil.checkParentStubShouldCreate(node);
  }
}
