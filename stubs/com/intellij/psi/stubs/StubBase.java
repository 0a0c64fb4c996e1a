// Stand-in for the host platform's StubBase: a stub tree node that knows its parent, children, element type and PSI.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class StubBase<T extends PsiElement> extends ObjectStubBase<StubElement<?>> implements StubElement<T> {
  private final StubElement myParent;
  private final IStubElementType myElementType;
  private final List<StubElement> myChildren = new ArrayList<>();
  private volatile T myPsi;

  @SuppressWarnings("unchecked")
  protected StubBase(@Nullable StubElement parent, IStubElementType elementType) {
    myParent = parent;
    myElementType = elementType;
    if (parent instanceof StubBase) ((StubBase<?>)parent).myChildren.add(this);
  }

  @Override
  public IStubElementType getStubType() {
    return myElementType;
  }

  @Override
  public @Nullable StubElement getParentStub() {
    return myParent;
  }

  @Override
  public @NotNull List<StubElement> getChildrenStubs() {
    return myChildren;
  }

  /** The stub's PSI: a stub read back without a tree gets the stub-based PSI its element type builds, once. */
  @Override
  @SuppressWarnings("unchecked")
  public T getPsi() {
    if (myPsi == null && myElementType != null) myPsi = (T)myElementType.createPsi(this);
    return myPsi;
  }

  public void setPsi(@NotNull T psi) {
    myPsi = psi;
  }
}
