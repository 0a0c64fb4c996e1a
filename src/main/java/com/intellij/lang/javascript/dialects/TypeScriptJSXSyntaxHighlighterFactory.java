/*
 * Supplies TSX syntax highlighting through a TypeScript highlighter configured with the TSX
 * dialect options. The project and file arguments are ignored.
 */
package com.intellij.lang.javascript.dialects;

import com.intellij.lang.javascript.highlighting.TypeScriptHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptJSXSyntaxHighlighterFactory extends SyntaxHighlighterFactory {

  @Override
  public @NotNull SyntaxHighlighter getSyntaxHighlighter(@Nullable Project project,
                                                         @Nullable VirtualFile virtualFile) {
    // The plain TypeScript factory passes the same false flag. Only the option holder differs
    // between the two.
    return new TypeScriptHighlighter(TypeScriptJSXLanguageDialect.DIALECT_OPTION_HOLDER, false);
  }
}
