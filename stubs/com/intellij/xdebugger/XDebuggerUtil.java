// Stand-in for the host debugger framework's XDebuggerUtil: makes source positions in files.
package com.intellij.xdebugger;

import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes source positions and walks elements of lines as plain code on a single static instance.
 */
public final class XDebuggerUtil {
  /**
   * A plain static instance, where the platform gets XDebuggerUtil as an application service.
   */
  private static final XDebuggerUtil ourInstance = new XDebuggerUtil();

  public static @NotNull XDebuggerUtil getInstance() {
    return ourInstance;
  }

  /** Gives the processor each leaf element of the line, from its start, while it returns true. */
  public void iterateLine(@NotNull Project project, @NotNull Document document, int line,
                          @NotNull com.intellij.util.Processor<? super PsiElement> processor) {
    PsiFile file = com.intellij.psi.PsiDocumentManager.getInstance(project).getPsiFile(document);
    if (file == null || line < 0 || line >= document.getLineCount()) return;
    int end = document.getLineEndOffset(line);
    for (int offset = document.getLineStartOffset(line); offset < end; ) {
      PsiElement element = file.findElementAt(offset);
      if (element == null || !processor.process(element)) return;
      offset = Math.max(element.getTextRange().getEndOffset(), offset + 1);
    }
  }

  public @Nullable XSourcePosition createPosition(@Nullable VirtualFile file, int line) {
    return createPosition(file, line, 0);
  }

  public @Nullable XSourcePosition createPosition(@Nullable VirtualFile file, int line, int column) {
    if (file == null || line < 0) return null;
    Document document = FileDocumentManager.getInstance().getDocument(file);
    int offset = document != null && line < document.getLineCount() ? document.getLineStartOffset(line) + column : -1;
    return new XSourcePosition() {
      @Override
      public int getLine() {
        return line;
      }

      @Override
      public int getOffset() {
        return offset;
      }

      @Override
      public @NotNull VirtualFile getFile() {
        return file;
      }

      @Override
      public @NotNull Navigatable createNavigatable(@NotNull Project project) {
        return new OpenFileDescriptor(project, file, Math.max(offset, 0));
      }
    };
  }

  public @Nullable XSourcePosition createPositionByOffset(@Nullable VirtualFile file, int offset) {
    if (file == null || offset < 0) return null;
    Document document = FileDocumentManager.getInstance().getDocument(file);
    if (document == null || offset > document.getTextLength()) return null;
    int line = document.getLineNumber(offset);
    return createPosition(file, line, offset - document.getLineStartOffset(line));
  }

  public @Nullable XSourcePosition createPositionByElement(@Nullable PsiElement element) {
    if (element == null) return null;
    PsiFile file = element.getContainingFile();
    return file == null ? null : createPositionByOffset(file.getVirtualFile(), element.getTextOffset());
  }

  /** The syntax element at the offset of the file, or null when the file has no tree. */
  public @Nullable PsiElement findContextElement(@NotNull VirtualFile virtualFile, int offset, @NotNull Project project, boolean checkXml) {
    // checkXml has no effect in this stub, unlike the platform's version.
    PsiFile file = PsiManager.getInstance(project).findFile(virtualFile);
    return file == null ? null : file.findElementAt(offset);
  }
}
