// Stand-in for the JavaScript debugger API's ExpressionInfoFactory: makes the evaluation info and name mapper for an element of a file.
package com.jetbrains.javascript.debugger;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.xdebugger.evaluation.ExpressionInfo;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;

public interface ExpressionInfoFactory {
  @NotNull Promise<ExpressionInfo> create(@NotNull PsiElement element, @NotNull Document document);

  /** The name mapper of the file's source map, null when there is none. */
  @Nullable Object createNameMapper(@NotNull VirtualFile file, @NotNull Document document);
}
