/*
 * Supplies TypeScript syntax highlighting and ignores the project and file arguments, so each call
 * returns an identically configured highlighter.
 */
package com.intellij.lang.javascript.dialects;

import com.intellij.lang.javascript.highlighting.TypeScriptHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptSyntaxHighlighterFactory extends SyntaxHighlighterFactory {

  @Override
  public @NotNull SyntaxHighlighter getSyntaxHighlighter(@Nullable Project project,
                                                         @Nullable VirtualFile virtualFile) {
    // Unlike the TSX factory, this passes no option holder, only the false flag.
    return new TypeScriptHighlighter(false);
  }
}
