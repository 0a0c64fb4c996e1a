// Stand-in for the host platform's ObjectStubBase: a stub that knows its index in the file's stub tree.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public abstract class ObjectStubBase<T extends PsiElement> extends StubBase<T> {
  private int myStubId = -1;

  protected ObjectStubBase(@Nullable StubElement parent, IStubElementType elementType) {
    super(parent, elementType);
  }

  /** A dangling stub has no place in a stub tree (its id was never assigned). */
  public boolean isDangling() {
    return myStubId < 0;
  }

  public int getStubId() {
    return myStubId;
  }

  public void setStubId(int stubId) {
    myStubId = stubId;
  }
}
