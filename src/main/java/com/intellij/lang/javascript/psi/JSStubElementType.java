package com.intellij.lang.javascript.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.lang.javascript.types.PsiGenerator;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Base of the JavaScript stub element types. Writing, indexing and stub-backed PSI are left to the
 * stub itself; the subclass builds the AST-backed PSI (construct), creates the stub from PSI and
 * reads it back.
 */
public abstract class JSStubElementType<StubT extends JSStubElement<PsiT>, PsiT extends PsiElement>
  extends IStubElementType<StubT, PsiT> implements PsiGenerator<PsiElement> {

  public JSStubElementType(@NonNls @NotNull String debugName) {
    super(debugName, JavascriptLanguage.INSTANCE);
  }

  @Override
  public PsiT createPsi(@NotNull StubT stub) {
    return stub.createPsi();
  }

  @Override
  public @NotNull String getExternalId() {
    return "JS." + getDebugName();
  }

  @Override
  public void serialize(@NotNull StubT stub, @NotNull StubOutputStream dataStream) throws IOException {
    stub.serialize(dataStream);
  }

  @Override
  public void indexStub(@NotNull StubT stub, @NotNull IndexSink sink) {
    stub.index(sink);
  }

  /** Whether the element's name goes into the symbol index; types of elements that declare no symbol say no. */
  public boolean shouldIndexSymbol(@NotNull PsiT psi) {
    return true;
  }

  @Override
  public String toString() {
    return "JS:" + super.toString();
  }
}
