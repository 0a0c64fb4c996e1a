/*
 * Base for post-processors that edit the request's own file after a response arrives.
 * onResponseExecuted resolves the request through its smart pointer and stops if the element is
 * gone, is invalid or has no document. Otherwise it lets the subclass edit the document, then
 * commits the document so the PSI reflects the edit.
 */
package com.intellij.httpClient.http.request.run;

import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.util.concurrency.annotations.RequiresEdt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class HttpRequestFilePostProcessor implements HttpRequestPostProcessor {
  protected SmartPsiElementPointer<HttpRequest> myRequestPointer;

  public HttpRequestFilePostProcessor(@NotNull SmartPsiElementPointer<HttpRequest> request) {
    myRequestPointer = request;
  }

  /**
   * Method is always called in EDT
   */
  @Override
  @RequiresEdt
  public void onResponseExecuted(@Nullable HttpRequestResponseFileResult scriptFile) {
    Application application = ApplicationManager.getApplication();
    // Fails at once if called off the event dispatch thread, which document edits require.
    application.assertIsDispatchThread();

    HttpRequest httpRequest = myRequestPointer.getElement();
    PsiFile psiFile = httpRequest != null ? httpRequest.getContainingFile() : null;

    // The pointer returns null once the request is gone. A null request also gives a null psiFile,
    // so isValid is never called on null.
    if (psiFile == null || !httpRequest.isValid()) {
      return;
    }

    PsiDocumentManager psiDocumentManager = PsiDocumentManager.getInstance(httpRequest.getProject());

    Document document = psiDocumentManager.getDocument(psiFile);
    if (document == null) return;

    updateRequest(document, httpRequest, scriptFile);
    // The commit must follow updateRequest, or the PSI would not yet show the subclass's document
    // changes.
    psiDocumentManager.commitDocument(document);
  }

  /**
   * Subclasses always get a non-null document and a valid request, while scriptFile is passed
   * through unchanged and may be null.
   */
  @RequiresEdt
  protected abstract void updateRequest(@NotNull Document document,
                                        @NotNull HttpRequest request,
                                        @Nullable HttpRequestResponseFileResult scriptFile);
}
