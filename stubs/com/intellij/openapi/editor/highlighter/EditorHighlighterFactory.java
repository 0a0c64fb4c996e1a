// Stand-in for the host platform's EditorHighlighterFactory: makes the editor highlighter of a file type (through its highlighter provider).
package com.intellij.openapi.editor.highlighter;

import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeEditorHighlighterProviders;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds a file type's highlighter through that type's provider, with the global colour scheme and
 * no file.
 */
public class EditorHighlighterFactory {
  private static final EditorHighlighterFactory ourInstance = new EditorHighlighterFactory();

  public static @NotNull EditorHighlighterFactory getInstance() {
    return ourInstance;
  }

  public @NotNull EditorHighlighter createEditorHighlighter(@Nullable Project project, @NotNull FileType fileType) {
    return FileTypeEditorHighlighterProviders.INSTANCE.forFileType(fileType)
      .getEditorHighlighter(project, fileType, null, EditorColorsManager.getInstance().getGlobalScheme());
  }
}
