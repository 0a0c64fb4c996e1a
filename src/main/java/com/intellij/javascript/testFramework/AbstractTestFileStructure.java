package com.intellij.javascript.testFramework;

import com.intellij.javascript.testFramework.util.JsTestFqn;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The suites and tests of one test file.
 */
public abstract class AbstractTestFileStructure {
  private final JSFile myJsFile;

  protected AbstractTestFileStructure(@NotNull JSFile jsFile) {
    myJsFile = jsFile;
  }

  public @NotNull JSFile getJsFile() {
    return myJsFile;
  }

  public abstract boolean isEmpty();

  public abstract @NotNull List<? extends AbstractTestStructureElement<?>> getChildren();

  /**
   * The suite or test whose name identifier is the given leaf (e.g. the "it" of an it(...) call).
   */
  public abstract @Nullable JsTestElementPath findTestElementPath(@NotNull PsiElement testIdentifierLeafElement);

  /**
   * The innermost suite or test containing the range.
   */
  public abstract @Nullable JsTestElementPath findTestElementPath(@NotNull TextRange textRange);

  public abstract @Nullable PsiElement findPsiElement(@NotNull JsTestFqn testFqn);
}
