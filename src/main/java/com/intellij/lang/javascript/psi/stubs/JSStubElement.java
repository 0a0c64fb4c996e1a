package com.intellij.lang.javascript.psi.stubs;

import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a JavaScript element: it writes its own data, feeds the indexes itself and builds the
 * stub-backed PSI element, so the element types only create and read stubs.
 */
public interface JSStubElement<T extends PsiElement> extends StubElement<T> {
  T createPsi();

  void serialize(@NotNull StubOutputStream dataStream) throws IOException;

  void index(@NotNull IndexSink sink);
}
