/*
 * Plugs ES6 behaviour into the JavaScript dialect hooks. The import handler is the shared instance
 * that ES6ImportHandlerImpl.getInstance returns. Both processor factories wrap the given sink in a
 * new ES6QualifiedItemProcessor.
 */
package com.intellij.lang.ecmascript6;

import com.intellij.lang.ecmascript6.resolve.ES6QualifiedItemProcessor;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.ecmascript6.ES6ImportHandlerImpl;
import com.intellij.lang.javascript.psi.resolve.JSImportHandler;
import com.intellij.lang.javascript.psi.resolve.QualifiedItemProcessor;
import com.intellij.lang.javascript.psi.resolve.ResultSink;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public class ES6SpecificHandlersFactory extends JSDialectSpecificHandlersFactory {
  @NotNull
  @Override
  public JSImportHandler getImportHandler() {
    return ES6ImportHandlerImpl.getInstance();
  }

  @NotNull
  @Override
  public QualifiedItemProcessor<? extends ResultSink> createCompletionItemProcessor(@NotNull ResultSink sink, PsiFile file) {
    // The completion variant fixes the sink type to ResultSink and anchors the processor at a
    // file.
    return new ES6QualifiedItemProcessor<ResultSink>(sink, file);
  }

  @Override
  public <T extends ResultSink> QualifiedItemProcessor<T> createQualifiedItemProcessor(@NotNull final T sink, @NotNull PsiElement place) {
    // This variant keeps the caller's sink type T, so the caller gets its own sink type back, and
    // it anchors the processor at a given element.
    return new ES6QualifiedItemProcessor<T>(sink, place);
  }
}
