/*
 * Chooses the syntax highlighter for a file: the dialect is detected from the file and project,
 * JSX-enabled JavaScript is used when that fails, and the dialect's ECMA6 flag picks between the
 * ECMA6 highlighter and plain JSHighlighter.
 */
package com.intellij.lang.javascript;

import com.intellij.lang.javascript.dialects.ECMA6SyntaxHighlighterFactory;
import com.intellij.lang.javascript.highlighting.JSHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSSyntaxHighlighterFactory extends SyntaxHighlighterFactory {
  /**
   * Fallback dialect, used whenever detection returns null, for example when the project or file
   * is null.
   */
  public static final DialectOptionHolder DEFAULT_HIGHLIGHTER_DIALECT = DialectOptionHolder.JS_WITH_JSX;

  @Override
  @NotNull
  public SyntaxHighlighter getSyntaxHighlighter(@Nullable final Project project, @Nullable final VirtualFile virtualFile) {
    final DialectOptionHolder optionHolder = ObjectUtils.notNull(detectDialectFromVirtualFile(project, virtualFile), DEFAULT_HIGHLIGHTER_DIALECT);
    // Both highlighters receive the same option holder.
    return optionHolder.isECMA6 ? new ECMA6SyntaxHighlighterFactory.ECMA6SyntaxHighlighter(optionHolder, false) :
           new JSHighlighter(optionHolder, false);
  }

  @Nullable
  protected static DialectOptionHolder detectDialectFromVirtualFile(@Nullable final Project project, @Nullable final VirtualFile virtualFile) {
    // The detector needs both values, so a missing one yields null and the caller falls back to
    // the default instead of failing.
    if (virtualFile == null || project == null) {
      return null;
    }

    final JSLanguageDialect detectedDialect = DialectDetector.getLanguageDialect(virtualFile, project);
    // An undetectable dialect also yields null.
    return detectedDialect != null ? detectedDialect.getOptionHolder() : null;
  }
}
