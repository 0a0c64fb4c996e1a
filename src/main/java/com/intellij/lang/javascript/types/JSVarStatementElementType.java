/*
 * Stub element type for variable statements. A statement gets a stub only when some variable
 * nested in it would get one, even through nested destructuring patterns. The static check walks
 * the AST depth-first. Object patterns are searched property by property, and statements and other
 * containers child by child. A variable node defers to its own stub element type's decision.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.impl.JSDestructuringObjectImpl;
import com.intellij.lang.javascript.psi.impl.JSDestructuringPropertyBase;
import com.intellij.lang.javascript.psi.impl.JSVarStatementImpl;
import com.intellij.lang.javascript.psi.stubs.JSVarStatementStub;
import com.intellij.lang.javascript.psi.stubs.impl.JSVarStatementStubImpl;
import com.intellij.lang.javascript.psi.util.JSDestructuringVisitor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.tree.IElementType;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Not final, and the name can be passed to the second constructor, so other statement kinds can
 * reuse this stub logic under another debug name.
 */
public class JSVarStatementElementType extends JSStubElementType<JSVarStatementStub, JSVarStatement> {

  public JSVarStatementElementType() {
    this("VAR_STATEMENT");
  }

  public JSVarStatementElementType(String name) {
    super(name);
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    return shouldCreateStubForVarContainer(node);
  }

  /**
   * Returns true at the first nested variable that needs a stub. It returns false when none does,
   * or when the node's type matches none of the branches.
   */
  public static boolean shouldCreateStubForVarContainer(@NotNull ASTNode node) {
    IElementType elementType = node.getElementType();
    // Example: for `var {a: {b}} = x`, the property `a` yields the inner pattern `{b}`. Recursion
    // on it reaches variable `b`, whose own element type then decides. Properties without a
    // destructuring element are skipped.
    if (elementType == JSStubElementTypes.DESTRUCTURING_OBJECT) {
      for (ASTNode property : JSDestructuringObjectImpl.getProperties(node)) {
        ASTNode destructuringElement = JSDestructuringPropertyBase.getDestructuringElement(property);
        if (destructuringElement != null && shouldCreateStubForVarContainer(destructuringElement)) {
          return true;
        }
      }
    }
    else if (JSElementTypes.VAR_STATEMENTS.contains(elementType) ||
             JSElementTypes.DESTRUCTURING_CONTAINERS.contains(elementType) ||
             JSExtendedLanguagesTokenSetProvider.DESTRUCTURING_ELEMENTS.contains(elementType) ||
             JSStubElementTypes.DESTRUCTURING_ARRAY_REST == elementType) {
      // Only children whose types are in VAR_AND_CONTAINERS are visited, and children of other
      // types are never searched.
      for (ASTNode submember : node.getChildren(JSDestructuringVisitor.VAR_AND_CONTAINERS)) {
        if (shouldCreateStubForVarContainer(submember)) {
          return true;

        }
      }
    }
    else if (JSExtendedLanguagesTokenSetProvider.VARIABLES.contains(elementType) &&
             elementType instanceof IStubElementType) {
      return ((IStubElementType)elementType).shouldCreateStub(node);
    }
    return false;
  }

  @NotNull
  @Override
  public JSVarStatementStub createStub(@NotNull JSVarStatement psi, StubElement parentStub) {
    return new JSVarStatementStubImpl(psi, parentStub, this);
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new JSVarStatementImpl(node);
  }

  @NotNull
  @Override
  public JSVarStatementStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    return new JSVarStatementStubImpl(dataStream, parentStub, this);
  }
}
