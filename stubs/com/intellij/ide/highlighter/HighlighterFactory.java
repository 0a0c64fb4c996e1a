// Stand-in for the host platform's HighlighterFactory: an editor highlighter for a file, from its file type's syntax highlighter.
package com.intellij.ide.highlighter;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.ex.util.LexerEditorHighlighter;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileTypes.PlainSyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

/**
 * Always wraps the syntax highlighter (plain if none) in a lexer highlighter, where the platform
 * first asks the file type's editor highlighter provider.
 */
public final class HighlighterFactory {
  private HighlighterFactory() {
  }

  public static @NotNull EditorHighlighter createHighlighter(@NotNull VirtualFile file, @NotNull EditorColorsScheme scheme, Project project) {
    SyntaxHighlighter highlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(file.getFileType(), project, file);
    return new LexerEditorHighlighter(highlighter != null ? highlighter : new PlainSyntaxHighlighter(), scheme);
  }
}
