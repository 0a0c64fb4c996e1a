package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.javascript.index.flags.FlagsStructure;
import com.intellij.lang.javascript.index.gist.JSStubElementGist;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import java.io.IOException;
import org.jetbrains.annotations.NotNull;

/**
 * Stub of an element whose lazily computed data (its gist) is kept apart from the stub.
 */
public abstract class JSGistDataOwnerStub<T extends PsiElement> extends JSStubBase<T> {
  protected static final FlagsStructure FLAGS_STRUCTURE = new FlagsStructure(JSStubBase.FLAGS_STRUCTURE);

  protected JSGistDataOwnerStub(T psi, StubElement parent, @NotNull IStubElementType elementType, int flags) {
    super(psi, parent, elementType, flags);
  }

  protected JSGistDataOwnerStub(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType) throws IOException {
    super(dataStream, parent, elementType);
  }

  @Override
  protected @NotNull FlagsStructure getFlagsStructure() {
    return FLAGS_STRUCTURE;
  }

  /**
   * The element's gist data where stub element gists are off: computed from the stub's PSI by the gist's provider for it.
   */
  public @NotNull Object getGistData() {
    return JSStubElementGist.getDataFromPsi((StubBasedPsiElementBase<?>)getPsi());
  }
}
