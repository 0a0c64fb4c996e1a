// Stand-in for the host platform's StubBasedPsiElementBase: a PSI element over a tree node or over a stub.
// Here PSI is built from the tree, so an element built on a stub has no node; no stub tree is loaded from indexes.
package com.intellij.extapi.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StubBasedPsiElementBase<T extends StubElement> extends ASTDelegatePsiElement implements StubBasedPsiElement<T> {
  private final ASTNode myNode;
  private final T myStub;
  private final IStubElementType myElementType;
  private volatile T myBoundStub;

  public StubBasedPsiElementBase(@NotNull ASTNode node) {
    myNode = node;
    myStub = null;
    myElementType = null;
  }

  public StubBasedPsiElementBase(@NotNull T stub, @NotNull IStubElementType nodeType) {
    myNode = null;
    myStub = stub;
    myElementType = nodeType;
  }

  @Override
  public @NotNull ASTNode getNode() {
    if (myNode == null) throw new IllegalStateException("No tree node for a stub-based element: " + myElementType);
    return myNode;
  }

  @Override
  public IStubElementType getElementType() {
    if (myNode == null) return myElementType;
    IElementType type = myNode.getElementType();
    return type instanceof IStubElementType ? (IStubElementType)type : null;
  }

  @Override
  public @Nullable T getStub() {
    return myStub;
  }

  /** The element's stub: the one it was built on, else the one its file's stub tree bound to it (see PsiFileImpl.calcStubTree). */
  public @Nullable T getGreenStub() {
    return myStub != null ? myStub : myBoundStub;
  }

  /** Binds a stub of the file's stub tree to this tree-based element. */
  public void bindGreenStub(@NotNull T stub) {
    myBoundStub = stub;
  }

  public @Nullable <Psi extends PsiElement> Psi getStubOrPsiChild(@NotNull IStubElementType<? extends StubElement, Psi> elementType) {
    if (myStub != null) {
      for (Object child : myStub.getChildrenStubs()) {
        StubElement<?> childStub = (StubElement<?>)child;
        if (childStub.getStubType() == elementType) {
          @SuppressWarnings("unchecked") Psi psi = (Psi)childStub.getPsi();
          return psi;
        }
      }
      return null;
    }
    ASTNode child = getNode().findChildByType(elementType);
    @SuppressWarnings("unchecked") Psi psi = child == null ? null : (Psi)child.getPsi();
    return psi;
  }
}
