/*
 * Playback command that, for each accepted file, parses the file's text again into a detached file
 * and walks that tree in step with the project's tree of the same file. compareTrees handles one
 * file: it loads the text, then inside a read action finds the project's PSI file, picks the
 * detected dialect or the default one, builds the detached file and compares the two roots'
 * children. findDifferenceInChildren and findDifference call each other, descending depth-first,
 * and the first node whose type or length differs ends the walk with its start offset. A message
 * goes to the playback context only when such an offset is found. An exception in one file is
 * logged and the loop moves on to the next file.
 */
package com.intellij.lang.javascript.performanceTesting;

import com.intellij.lang.ASTNode;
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
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiManager;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Playback command that parses the text of each JavaScript file afresh in the file's dialect and compares the tree with the
 * project's tree of the file, reporting the files where they differ and the offset of the first difference.
 */
public class JSCompareParsersCommand extends VirtualFilesVisitorCommand {
  @NonNls public static final String PREFIX = "%jsCompareParsers";

  public JSCompareParsersCommand(@NotNull String text, int line) {
    super(text, line);
  }

  @Override
  protected boolean isAcceptable(@NotNull VirtualFile file) {
    // Both conditions must hold: the JavaScript index accepts the file, and its file type is one
    // of the JavaScript file types.
    return JavaScriptIndex.isAcceptableFile(file) && DialectDetector.JAVASCRIPT_FILE_TYPES.contains(file.getFileType());
  }

  @Override
  protected @NotNull Runnable createTask(final @NotNull List<VirtualFile> files,
                                         final @NotNull VirtualFile root,
                                         final @NotNull PlaybackContext context) {
    return () -> {
      for (VirtualFile file : files) {
        // Catching per file keeps one failing file from stopping the rest of the list.
        try {
          compareTrees(file, root, context);
        }
        catch (Exception e) {
          Logger.getInstance(JSCompareParsersCommand.class).error("Failed to process " + file.getPath(), e);
        }
      }
    };
  }

  private static void compareTrees(@NotNull VirtualFile file,
                                   @NotNull VirtualFile root,
                                   @NotNull PlaybackContext context) throws Exception {
    String relPath = VfsUtilCore.getRelativePath(file, root, '/');
    // A file with no path relative to root is skipped without any message.
    if (relPath == null) {
      return;
    }
    // Read outside the read action; both trees are built from this same text.
    String text = VfsUtilCore.loadText(file);
    Project project = context.getProject();
    Integer difference = ReadAction.compute(() -> {
      PsiFile projectFile = PsiManager.getInstance(project).findFile(file);
      // No project PSI for the file yields null, so nothing is reported.
      if (projectFile == null) return null;
      JSLanguageDialect dialect = DialectDetector.getLanguageDialect(file, project);
      if (dialect == null) dialect = JSLanguageLevel.DEFAULT.getDialect();
      // The name is fixed; the language is set by the dialect argument.
      PsiFile freshFile = PsiFileFactory.getInstance(project).createFileFromText("js.js", dialect, text, false, false);
      // The files' own nodes differ by the file element type of their language; their contents are compared.
      return findDifferenceInChildren(projectFile.getNode(), freshFile.getNode());
    });
    // e.g. "js-parsers-differ: src/a.js -> 42"
    if (difference != null) {
      context.message(String.format("js-parsers-differ: %s -> %d", relPath, difference), -1);
    }
  }

  /**
   * The start offset of the first node (in tree order) whose type or length differs between the trees; null when they agree.
   */
  private static @Nullable Integer findDifference(@Nullable ASTNode first, @Nullable ASTNode second) {
    if (first == null || second == null) {
      // One side has run out of nodes. Both null means agreement; otherwise the offset is that of
      // the node that is present. For example, children [a, b] against [a] report b's start
      // offset.
      return first == second ? null : (first != null ? first : second).getStartOffset();
    }
    // Type and length are compared, not the characters: nodes of the same type and length pass
    // even if their text differs.
    if (first.getElementType() != second.getElementType() || first.getTextLength() != second.getTextLength()) {
      return first.getStartOffset();
    }
    // Children are compared only after the node itself matches, which makes the walk depth-first.
    return findDifferenceInChildren(first, second);
  }

  private static @Nullable Integer findDifferenceInChildren(@NotNull ASTNode first, @NotNull ASTNode second) {
    ASTNode firstChild = first.getFirstChildNode();
    ASTNode secondChild = second.getFirstChildNode();
    // Runs until both child lists are exhausted. Once the shorter one ends, its null side is
    // reported by findDifference on the next pass.
    while (firstChild != null || secondChild != null) {
      Integer difference = findDifference(firstChild, secondChild);
      if (difference != null) return difference;
      firstChild = firstChild != null ? firstChild.getTreeNext() : null;
      secondChild = secondChild != null ? secondChild.getTreeNext() : null;
    }
    return null;
  }
}
