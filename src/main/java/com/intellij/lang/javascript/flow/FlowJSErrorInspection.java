/*
 * Reports Flow type-checker errors as inspection problems, but only in batch runs, because
 * on-the-fly sessions get an empty visitor. For each visited file the visitor needs three things:
 * a server for the file that has already started, the Flow annotation in the file, and a document
 * for the file. It then asks the server to highlight the file, waits for the answer and passes the
 * errors to reportErrors. reportErrors keeps only errors whose path matches this file and anchors
 * each one to an element and range. Suppression is switched off: no suppress actions are offered
 * and no element counts as suppressed.
 */
package com.intellij.lang.javascript.flow;

import com.intellij.codeInspection.CustomSuppressableInspectionTool;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.SuppressIntentionAction;
import com.intellij.codeInspection.SuppressQuickFix;
import com.intellij.codeInspection.ex.PairedUnfairLocalInspectionTool;
import com.intellij.lang.javascript.inspections.JSInspection;
import com.intellij.lang.javascript.integration.JSAnnotationError;
import com.intellij.lang.javascript.service.JSLanguageServiceUtil;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;

import java.util.List;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FlowJSErrorInspection extends JSInspection implements CustomSuppressableInspectionTool, PairedUnfairLocalInspectionTool {
  @Override
  public SuppressQuickFix @NotNull [] getBatchSuppressActions(@Nullable final PsiElement element) {
    // No batch suppress fix is offered, so Flow errors can't be hidden from batch results by a
    // suppression comment.
    return SuppressQuickFix.EMPTY_ARRAY;
  }

  @Override
  public SuppressIntentionAction @Nullable [] getSuppressActions(@Nullable final PsiElement element) {
    return SuppressIntentionAction.EMPTY_ARRAY;
  }

  @Override
  public boolean isSuppressedFor(@NotNull final PsiElement element) {
    // Always false, so every reported error is shown regardless of suppression comments around the
    // element.
    return false;
  }

  @Override
  @NotNull
  protected PsiElementVisitor createVisitor(@NotNull ProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    // On-the-fly highlighting gets nothing from this inspection; the server is queried only during
    // batch inspection runs.
    if (myOnTheFly) {
      return PsiElementVisitor.EMPTY_VISITOR;
    }
    return new PsiElementVisitor() {
      @Override
      public void visitFile(@NotNull PsiFile file) {
        // Uses only a service that has already started. Asking makes and starts the file's server;
        // until it runs, the file gets no errors.
        FlowJSServerService service = FlowJSServerManager.getService(file);

        if (service == null) {
          return;
        }

        // A file without the Flow annotation is skipped even when a started server exists for its
        // config.
        if (!FlowJSAnnotation.hasFlowAnnotation(file)) {
          return;
        }

        // The document is passed to reportErrors, where getElementInfo uses it to place each error
        // in the file.
        Document document = PsiDocumentManager.getInstance(file.getProject()).getDocument(file);

        if (document == null) {
          return;
        }

        Future<List<JSAnnotationError>> highlight = service.highlight(file);
        // Waits for the server's answer; a null result registers no problems.
        List<JSAnnotationError> errors = JSLanguageServiceUtil.awaitFuture(highlight);

        if (errors != null) {
          reportErrors(errors, file, document, holder);
        }

        // Reached only when every check above passed; the early returns skip the superclass call.
        super.visitFile(file);
      }
    };
  }

  @NotNull
  @Override
  public String getInspectionForBatchShortName() {
    // The batch short name is the inspection's own short name.
    return getShortName();
  }

  public static void reportErrors(@NotNull List<? extends JSAnnotationError> annotationResult, @NotNull PsiFile file,
                                   @NotNull Document document, @NotNull ProblemsHolder holder) {
    VirtualFile virtualFile = file.getViewProvider().getVirtualFile();

    for (JSAnnotationError result : annotationResult) {
      // The server can return errors carrying other paths; an error with an empty path, or a path
      // not equal to this file's canonical path, is dropped.
      if (!StringUtil.isEmpty(result.getAbsoluteFilePath()) &&
          FileUtil.pathsEqual(result.getAbsoluteFilePath(), virtualFile.getCanonicalPath())) {
        final JSLanguageServiceUtil.PsiElementInfo elementInfo = JSLanguageServiceUtil.getElementInfo(file, document, result);
        // Errors that can't be mapped to a position in this file are skipped silently.
        if (elementInfo != null) {
          PsiElement e = elementInfo.getElement();
          // When no element is found, the whole file is the anchor but the range still comes from
          // elementInfo; no quick fixes are attached.
          holder.registerProblem(e != null ? e : file, elementInfo.getRange(), result.getDescription(), new LocalQuickFix[0]);
        }
      }
    }
  }
}
