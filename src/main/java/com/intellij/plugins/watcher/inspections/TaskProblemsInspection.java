/*
 * Shows problems collected from watcher task output as inspection results on the file they refer
 * to. checkFile asks the project's TaskRunner problems holder for the file's problem descriptions
 * and turns each into a ProblemDescriptor through createProblemDescriptor, dropping any that
 * cannot be placed. A description's line and optional column become a document offset, and the PSI
 * element at that offset carries the highlight. A column that lands exactly at the line end moves
 * the highlight to the last non-empty leaf ending on that line. Messages containing "error" are
 * reported as errors, and multi-line messages are wrapped as preformatted HTML.
 */
package com.intellij.plugins.watcher.inspections;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.HtmlBuilder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.plugins.watcher.BackgroundTaskBundle;
import com.intellij.plugins.watcher.TaskProblemsHolder;
import com.intellij.plugins.watcher.TaskRunner;
import com.intellij.plugins.watcher.problems.TaskProblemDescription;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TaskProblemsInspection extends TaskInspectionBase {
  @Override
  public @NotNull String getShortName() {
    return getInspectionShortName();
  }

  /**
   * Needs no instance, and getShortName delegates here, so both return the same name.
   */
  public static @NotNull String getInspectionShortName() {
    return "TaskProblemsInspection";
  }

  @Override
  public ProblemDescriptor @Nullable [] checkFile(@NotNull PsiFile file,
                                                  @NotNull InspectionManager manager,
                                                  boolean isOnTheFly) {
    VirtualFile virtualFile = file.getVirtualFile();
    TaskProblemsHolder problemsHolder = TaskRunner.getInstance(file.getProject()).getProblemsHolder();
    // A PsiFile without a VirtualFile is treated as having no problems.
    List<TaskProblemDescription> descriptions = virtualFile == null ? Collections.emptyList() : problemsHolder.findProblems(file);
    if (descriptions.isEmpty()) {
      return ProblemDescriptor.EMPTY_ARRAY;
    }

    ArrayList<ProblemDescriptor> descriptors = new ArrayList<>(descriptions.size());
    for (TaskProblemDescription description : descriptions) {
      ProblemDescriptor descriptor = createProblemDescriptor(description, file, manager, isOnTheFly);
      // A null descriptor means the description could not be mapped to an element, so it is
      // skipped rather than failing the whole file.
      if (descriptor != null) {
        descriptors.add(descriptor);
      }
    }
    return descriptors.toArray(ProblemDescriptor.EMPTY_ARRAY);
  }

  private static @Nullable ProblemDescriptor createProblemDescriptor(TaskProblemDescription taskProblemDescription,
                                                                     @NotNull PsiFile file,
                                                                     @NotNull InspectionManager manager,
                                                                     boolean isOnTheFly) {
    Document document = file.getViewProvider().getDocument();
    Integer line = taskProblemDescription.getLine();
    // A description without a line, or a file without a document, cannot be placed.
    if (document == null || line == null) {
      return null;
    }

    // Lines are zero-based like document lines, so valid values run from 0 to getLineCount() - 1.
    if (line < 0 || line >= document.getLineCount()) {
      return null;
    }

    int lineStartOffset = document.getLineStartOffset(line);
    int errorStartOffset = lineStartOffset;
    boolean afterEndOfLine = false;
    if (taskProblemDescription.getColumn() != null) {
      int lineEndOffset = document.getLineEndOffset(line);
      // The column is added to the line start. For example, line start 100 and column 7 give
      // offset 107, and if the line ends at 107 the problem counts as after the end of the line.
      errorStartOffset += taskProblemDescription.getColumn();
      afterEndOfLine = (errorStartOffset == lineEndOffset);
    }

    PsiElement element = file.findElementAt(errorStartOffset);
    // When no element is found at the offset, the character just before it is tried. This is done
    // only if the column moved the offset past the line start.
    if (element == null && lineStartOffset < errorStartOffset) {
      element = file.findElementAt(errorStartOffset - 1);
    }
    if (element == null) {
      return null;
    }

    if (afterEndOfLine) {
      element = findLastElementInLine(element, document, line);
    }

    @NlsSafe String message = taskProblemDescription.getMessage();
    ProblemHighlightType highlightType = ProblemHighlightType.GENERIC_ERROR_OR_WARNING;
    // The match ignores case, so "Error" or "ERROR" both raise the highlight to an error. Other
    // messages keep the generic error-or-warning type.
    if (message != null && StringUtil.containsIgnoreCase(message, "error")) {
      highlightType = ProblemHighlightType.GENERIC_ERROR;
    }

    String descriptionMessage = createDescription(message);
    return manager.createProblemDescriptor(element, descriptionMessage, LocalQuickFix.EMPTY_ARRAY, highlightType, isOnTheFly, afterEndOfLine);
  }

  private static @NotNull @InspectionMessage String createDescription(@Nullable @NlsSafe String message) {
    if (StringUtil.isEmpty(message)) {
      return BackgroundTaskBundle.message("inspection.empty.message");
    }

    // Text with line breaks is wrapped in html, body and pre tags so its breaks are kept when the
    // description is rendered as HTML.
    if (message.contains("\n")) {
      return new HtmlBuilder().append(message).wrapWith("pre").wrapWith("body").wrapWith("html").toString();
    }
    else {
      return message;
    }
  }

  /**
   * Starts at the last leaf under the element and walks back leaf by leaf, skipping error elements
   * and empty leaves. It returns the first leaf whose end offset falls on the given line. If it
   * reaches a leaf ending on an earlier line, or runs out of leaves, it returns the original
   * element.
   */
  private static @NotNull PsiElement findLastElementInLine(@NotNull PsiElement initialElement, @NotNull Document document, int documentLine) {
    for (PsiElement element = PsiTreeUtil.lastChild(initialElement); element != null; element = PsiTreeUtil.prevLeaf(element)) {
      if (element instanceof PsiErrorElement) {
        continue;
      }
      if (element.getTextLength() <= 0) {
        continue;
      }
      int endOffset = element.getTextRange().getEndOffset();
      // The leaf's end offset must lie inside the document before getLineNumber is called on it.
      if (endOffset < 0 || document.getTextLength() < endOffset) {
        throw new AssertionError("Element end offset is out of document");
      }
      int endLineNumber = document.getLineNumber(endOffset);
      if (endLineNumber == documentLine) {
        return element;
      }
      else if (endLineNumber < documentLine) {
        return initialElement;
      }
    }
    return initialElement;
  }
}
