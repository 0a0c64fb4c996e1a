// Stand-in for the JSP plug-in's JspEditorHighlighter: the highlighter of JSP pages with their embedded Java and EL (no JSP highlighting engine here: it keeps its scheme and colours nothing).
package com.intellij.lang.jsp;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JspEditorHighlighter implements EditorHighlighter {
  private EditorColorsScheme myScheme;

  public JspEditorHighlighter(@Nullable EditorColorsScheme scheme, @Nullable Project project, @Nullable VirtualFile file) {
    myScheme = scheme;
  }

  @Override
  public void setColorScheme(@NotNull EditorColorsScheme scheme) {
    myScheme = scheme;
  }

  public @Nullable EditorColorsScheme getColorScheme() {
    return myScheme;
  }
}
