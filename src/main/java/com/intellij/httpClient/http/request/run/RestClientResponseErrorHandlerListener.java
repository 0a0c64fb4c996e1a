/*
 * Turns a failed request's throwable into one error text and passes it to the string form of
 * onErrorResponse, which subclasses implement. Checks run in a fixed order, so a throwable
 * matching several branches takes the first. A URISyntaxException found as the cause, or as the
 * cause of the cause, gets a special message. It traces the error index in the URL back to a
 * "{{name}}" variable of the request target, then names the variable, gives its 1-based file
 * position and lists three quick fixes. When that variable, its document position or its file
 * cannot be found, the exception's plain string is used instead.
 */
package com.intellij.httpClient.http.request.run;

import com.intellij.execution.ExecutionException;
import com.intellij.httpClient.execution.HttpClientExecutorBundle;
import com.intellij.httpClient.execution.RestClientResponseListener;
import com.intellij.httpClient.execution.ssl.HttpRequestSslConfigurationException;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.psi.HttpRequestTarget;
import com.intellij.httpClient.http.request.psi.HttpVariable;
import com.intellij.openapi.diagnostic.ExceptionWithAttachments;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.net.URISyntaxException;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RestClientResponseErrorHandlerListener implements RestClientResponseListener {

  /**
   * Messages starting with this text have an index that need not point at the variable itself, so
   * the lookup scans forward from it to the next '{'.
   */
  private static final String AUTHORITY_ERROR_MESSAGE = "Illegal character in authority";
  private static final Logger LOG = Logger.getInstance(RestClientResponseErrorHandlerListener.class);

  @Override
  public void onErrorResponse(final @Nullable Throwable throwable) {
    // A null throwable still reports an error, with an empty message.
    if (throwable == null) {
      onErrorResponse("");
    }
    else if (throwable instanceof NoClassDefFoundError
             || throwable instanceof ExceptionWithAttachments
             || throwable instanceof NullPointerException
             || throwable instanceof IllegalStateException
    ) {
      // These types are treated as internal faults: the user sees a generic bundle message and the
      // throwable is logged as an error.
      onErrorResponse(HttpClientExecutorBundle.message("http.client.internal.error"));
      LOG.error(throwable);
    }
    else if (throwable.getCause() instanceof URISyntaxException) {
      onErrorResponseURISyntaxException((URISyntaxException) throwable.getCause());
    }
    else if (throwable.getCause() != null && throwable.getCause().getCause() instanceof URISyntaxException) {
      onErrorResponseURISyntaxException((URISyntaxException) throwable.getCause().getCause());
    }
    else if (throwable instanceof HttpRequestSslConfigurationException) {
      onErrorResponse(HttpClientExecutorBundle.message("http.request.ssl.error.response", throwable.getMessage()));
    }
    else if (throwable instanceof HttpRequestValidationException) {
      onErrorResponse(throwable.getMessage());
    }
    else if (throwable instanceof ExecutionException) {
      onErrorResponse(throwable.getMessage());
    }
    else {
      onErrorResponse(throwable.toString());
    }
  }

  /**
   * Every failure path falls back to the exception's string, so some message is always reported.
   */
  private void onErrorResponseURISyntaxException(@NotNull URISyntaxException throwable) {
    HttpVariable variable = getVariableFromException(getRequestPointer(), throwable);

    if (variable == null) {
      onErrorResponse(throwable.toString());
      return;
    }

    String variableName = variable.getName();
    LogicalPosition variablePosition = findVariablePosition(variable);
    VirtualFile file = variable.getContainingFile().getOriginalFile().getVirtualFile();

    if (variablePosition == null || file == null) {
      onErrorResponse(throwable.toString());
      return;
    }

    String description = HttpClientExecutorBundle.message("http.client.request.error.message.description", variableName);
    String position = String.format("%s:%d:%d", file.getPresentableUrl(), variablePosition.line + 1, variablePosition.column + 1);

    String beginMessage = HttpClientExecutorBundle.message("http.client.request.error.message.begin", description, position);
    String errorMessage = beginMessage + "\n" +
                          HttpClientExecutorBundle.message("http.client.request.error.message.quickfixes.title") + "\n" +
                          "1. " + HttpClientExecutorBundle.message("http.client.request.error.message.add.env.file.quickfix") + "\n" +
                          "2. " + HttpClientExecutorBundle.message("http.client.request.error.message.add.to.env.quickfix") + "\n" +
                          "3. " + HttpClientExecutorBundle.message("http.client.request.error.message.run.with.env.quickfix");

    onErrorResponse(errorMessage);
  }

  /**
   * Supplies the request whose target variables are searched when a URI syntax error is mapped
   * back to the source.
   */
  protected abstract @NotNull SmartPsiElementPointer<HttpRequest> getRequestPointer();

  public static @Nullable HttpVariable getVariableFromException(@NotNull SmartPsiElementPointer<? extends HttpRequest> requestPointer,
                                                                @NotNull URISyntaxException e) {

    // Returns null when the pointed-to request no longer exists or has no target, and likewise
    // when the target holds no variables.
    HttpRequestTarget requestTarget = ObjectUtils.doIfNotNull(requestPointer.getElement(), HttpRequest::getRequestTarget);
    if (requestTarget == null) return null;

    Collection<HttpVariable> vars = PsiTreeUtil.findChildrenOfType(requestTarget, HttpVariable.class);
    if (vars.isEmpty()) return null;


    int indexVar;
    if (e.getMessage().startsWith(AUTHORITY_ERROR_MESSAGE)) {
      indexVar = e.getInput().indexOf('{', e.getIndex());
    }
    else {
      indexVar = e.getIndex();
    }

    String errorVarName = getVariableNameByIndex(e.getInput(), indexVar);

    if (errorVarName == null) {
      return null;
    }

    // Matches by name against the target's variables; null if none carries that name.
    return ContainerUtil.find(vars, it -> errorVarName.equals(it.getName()));
  }

  private static @Nullable String getVariableNameByIndex(@NotNull String url, int index) {
    if (index < 0 || index >= url.length()) {
      return null;
    }

    if (url.charAt(index) != '{') {
      return null;
    }

    if (!isNextSymbolIs(url, index, '{')) {
      return null;
    }

    int indexOfFirstBrace = url.indexOf('}', index);
    if (indexOfFirstBrace != -1 && isNextSymbolIs(url, indexOfFirstBrace, '}')) {
      return url.substring(index + 2, indexOfFirstBrace);
    }
    else {
      return null;
    }
  }

  /**
   * Bounds-checked, so a brace at the last character yields false instead of an index error.
   */
  private static boolean isNextSymbolIs(@NotNull String url, int index, char b) {
    return index + 1 < url.length() && url.charAt(index + 1) == b;
  }

  /**
   * Returns null when the original file has no document; otherwise gives the zero-based line and
   * the column as the offset minus that line's start offset.
   */
  private static @Nullable LogicalPosition findVariablePosition(@NotNull HttpVariable variable) {
    Document document = PsiDocumentManager.getInstance(variable.getProject())
      .getDocument(variable.getContainingFile().getOriginalFile());

    if (document == null) {
      return null;
    }

    int offset = variable.getTextOffset();
    int lineNumber = document.getLineNumber(offset);
    int columnNumber = offset - document.getLineStartOffset(lineNumber);

    return new LogicalPosition(lineNumber, columnNumber);
  }

  /**
   * A local zero-based pair, distinct from the editor's LogicalPosition.
   */
  private record LogicalPosition(int line, int column) {}
}
