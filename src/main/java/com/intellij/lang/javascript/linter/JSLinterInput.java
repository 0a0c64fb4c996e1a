/*
 * Bundles what one linter run needs: the PSI file, its text, the linter's state and an optional
 * colour scheme, all in final fields. Instances come only from create, which reads the text once,
 * so edits made later do not change what the linter is given.
 */
package com.intellij.lang.javascript.linter;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a linter run gets: the file (its text taken when the input is made) and the linter's state.
 */
public final class JSLinterInput<T extends JSLinterState> {
  private final @NotNull PsiFile myPsiFile;
  private final @NotNull String myFileContent;
  private final @NotNull T myState;
  private final @Nullable EditorColorsScheme myColorsScheme;

  private JSLinterInput(@NotNull PsiFile psiFile, @NotNull String fileContent, @NotNull T state, @Nullable EditorColorsScheme colorsScheme) {
    myPsiFile = psiFile;
    myFileContent = fileContent;
    myState = state;
    myColorsScheme = colorsScheme;
  }

  public static @NotNull <T extends JSLinterState> JSLinterInput<T> create(@NotNull PsiFile psiFile,
                                                                         @NotNull T state,
                                                                         @Nullable EditorColorsScheme colorsScheme) {
    // The text is taken here, at creation. From then on getFileContent returns this snapshot,
    // while getPsiFile still points at the live file.
    return new JSLinterInput<>(psiFile, psiFile.getText(), state, colorsScheme);
  }

  public @NotNull Project getProject() {
    // The project and the virtual file are not stored. They are read from the PSI file on each
    // call.
    return myPsiFile.getProject();
  }

  public @NotNull PsiFile getPsiFile() {
    return myPsiFile;
  }

  public @NotNull VirtualFile getVirtualFile() {
    return myPsiFile.getVirtualFile();
  }

  public @NotNull String getFileContent() {
    return myFileContent;
  }

  public @NotNull T getState() {
    return myState;
  }
}
