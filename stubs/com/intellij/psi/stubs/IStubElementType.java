// Stand-in for the host platform's IStubElementType: an element type whose nodes are kept in the stub tree
// (creates the stub from PSI and back, writes and reads it, feeds the indexes).
package com.intellij.psi.stubs;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;

public abstract class IStubElementType<StubT extends StubElement<?>, PsiT extends PsiElement> extends IElementType {
  public IStubElementType(@NotNull String debugName, @Nullable Language language) {
    super(debugName, language);
  }

  public abstract PsiT createPsi(@NotNull StubT stub);

  public abstract @NotNull StubT createStub(@NotNull PsiT psi, StubElement<?> parentStub);

  public abstract @NotNull String getExternalId();

  public abstract void serialize(@NotNull StubT stub, @NotNull StubOutputStream dataStream) throws IOException;

  public abstract @NotNull StubT deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException;

  public abstract void indexStub(@NotNull StubT stub, @NotNull IndexSink sink);

  public boolean shouldCreateStub(ASTNode node) {
    return true;
  }
}
