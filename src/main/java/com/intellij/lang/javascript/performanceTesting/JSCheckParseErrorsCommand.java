/*
 * Playback command that reparses each JavaScript-family file under a root from its on-disk text
 * and counts the parse error elements in the result. The dialect is detected from the file, the
 * text is parsed into a fresh PSI file, and error elements are counted, with messages only for
 * files that have errors. A failure on one file is logged and the loop goes on to the next.
 */
package com.intellij.lang.javascript.performanceTesting;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.dialects.JSLanguageLevel;
import com.intellij.lang.javascript.index.JavaScriptIndex;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.playback.PlaybackContext;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class JSCheckParseErrorsCommand extends VirtualFilesVisitorCommand {
  @NonNls public static final String PREFIX = "%jsCheckParseErrors";

  public JSCheckParseErrorsCommand(@NotNull String text, int line) {
    super(text, line);
  }

  @Override
  protected boolean isAcceptable(@NotNull VirtualFile file) {
    // Index acceptance alone is not enough: the file type must also be one of the JavaScript file
    // types known to the dialect detector.
    return JavaScriptIndex.isAcceptableFile(file) && DialectDetector.JAVASCRIPT_FILE_TYPES.contains(file.getFileType());
  }

  @Override
  protected @NotNull Runnable createTask(final @NotNull List<VirtualFile> files,
                                         final @NotNull VirtualFile root,
                                         final @NotNull PlaybackContext context) {
    return () -> {
      for (VirtualFile file : files) {
        try {
          reportParseErrorCount(file, root, context);
        }
        catch (Exception e) {
          Logger.getInstance(JSCompareParsersCommand.class).error("Failed to process " + file.getPath(), e);
        }
      }
    };
  }

  private static void reportParseErrorCount(@NotNull VirtualFile file,
                                            @NotNull VirtualFile root,
                                            @NotNull PlaybackContext context) throws Exception {
    // Files outside the root have no relative path, so they are skipped without a message.
    String relPath = VfsUtilCore.getRelativePath(file, root, '/');
    if (relPath == null) {
      return;
    }
    String text = VfsUtilCore.loadText(file);

    Project project = context.getProject();
    JSLanguageDialect dialect = ReadAction.compute(() -> DialectDetector.getLanguageDialect(file, project));
    // Files whose dialect cannot be detected are parsed with the default language level's dialect.
    if (dialect == null) dialect = JSLanguageLevel.DEFAULT.getDialect();

    PsiFileFactory fileFactory = PsiFileFactory.getInstance(project);
    // Parsing from text builds a separate file with the event system off, so the count comes from
    // a fresh parse rather than the project's PSI for that file.
    PsiFile psiFile = fileFactory.createFileFromText("js.js", dialect, text, false, false);

    Integer errors = ReadAction.compute(() -> PsiTreeUtil.collectElementsOfType(psiFile, PsiErrorElement.class).size());
    if (errors != null && errors > 0) {
      // Example message for a file with three errors: js-parse-errors: lib/a.js -> 3.
      String message = String.format("js-parse-errors: %s -> %d", relPath, errors);
      context.message(message, -1);
    }
  }
}
