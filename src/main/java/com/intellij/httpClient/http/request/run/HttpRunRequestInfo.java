/*
 * Packages one HTTP request for execution: its pre-request and response handler scripts, a
 * post-processor, a smart pointer back to the request, an optional ignore message and the variable
 * substitutor. The static create method builds all of these from the request. The pre-request
 * handler is built first, and when one exists its substitutor replaces the one passed in, so the
 * response handler and the stored substitutor both use it. Both handlers get their script from
 * readScript, which prefers an inline body, falls back to a referenced file, and warns through the
 * helper service when that file cannot be resolved or read. The URL is not stored; it is
 * recomputed on demand from the pointer inside a read action.
 */
package com.intellij.httpClient.http.request.run;

import com.intellij.httpClient.execution.HttpClientExecutorBundle;
import com.intellij.httpClient.http.request.HttpRequestPlaceholderUtil;
import com.intellij.httpClient.http.request.HttpRequestPsiConvertersKt;
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutorImpl;
import com.intellij.httpClient.http.request.psi.HttpFilePath;
import com.intellij.httpClient.http.request.psi.HttpHandlerScriptDescriptor;
import com.intellij.httpClient.http.request.psi.HttpPreRequestHandler;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.psi.HttpResponseHandler;
import com.intellij.httpClient.http.request.psi.HttpScriptBody;
import com.intellij.httpClient.http.request.run.preScript.HttpClientPreRequestHandler;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPsiElementPointer;

import java.io.IOException;
import java.util.function.Function;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * All fields are final and set only by the constructor, so an instance never changes after create
 * returns; only the URL is derived later.
 */
public final class HttpRunRequestInfo {

  @NotNull
  @NlsSafe private final String myRequestMethod;
  private final @Nullable @NlsSafe String myRequestScheme;
  private final @Nullable HttpClientResponseHandler myResponseHandler;
  private final @Nullable HttpClientPreRequestHandler myPreRequestHandler;
  private final @NotNull HttpRequestPostProcessor myPostProcessor;
  private final @NotNull SmartPsiElementPointer<HttpRequest> myRequestPointer;
  /**
   * Set by create only when the request contains a placeholder; it holds a localized message built
   * from the request's unsubstituted URL, and is null otherwise.
   */
  @Nullable @Nls private final String myIgnoreMessage;
  /**
   * As built by create, this is the invalidVariablesAware form of the substitutor, possibly the
   * one taken from the pre-request handler, not necessarily the one the caller passed in.
   */
  @NotNull private final HttpRequestVariableSubstitutor myVariableSubstitutor;

  public HttpRunRequestInfo(@NotNull HttpRequestPostProcessor postProcessor,
                            @NotNull SmartPsiElementPointer<HttpRequest> pointer,
                            @Nullable HttpClientResponseHandler responseHandler,
                            @Nullable HttpClientPreRequestHandler preRequestHandler,
                            @Nullable @Nls String ignoreMessage,
                            @NotNull String requestMethod,
                            @Nullable String requestScheme,
                            @NotNull HttpRequestVariableSubstitutor variableSubstitutor) {
    myResponseHandler = responseHandler;
    myPostProcessor = postProcessor;
    myRequestPointer = pointer;
    myPreRequestHandler = preRequestHandler;
    myIgnoreMessage = ignoreMessage;
    myRequestMethod = requestMethod;
    myVariableSubstitutor = variableSubstitutor;
    myRequestScheme = requestScheme;
  }

  public @Nullable String getRequestScheme() {
    return myRequestScheme;
  }

  public static HttpRunRequestInfo create(@NotNull HttpRequest psiRequest,
                                          @NotNull SmartPsiElementPointer<HttpRequest> pointerToOriginalElement,
                                          @NotNull HttpRequestVariableSubstitutor substitutor) {
    HttpClientPreRequestHandler preRequestHandler = createPreRequestHandler(psiRequest.getPreRequestHandler(), substitutor);
    // Swapping the substitutor here, before the response handler is built, is what lets the
    // response handler and the stored substitutor share the pre-request handler's substitutor;
    // reordering these steps would lose that link.
    if (preRequestHandler != null) {
      substitutor = preRequestHandler.getSubstitutor();
    }
    HttpClientResponseHandler responseHandler = createHandler(psiRequest.getResponseHandler(), pointerToOriginalElement, substitutor);
    PsiFile file = psiRequest.getContainingFile();
    HttpRequestExecutionHelperService instance = HttpRequestExecutionHelperService.getInstance();
    // When the helper service is absent, EMPTY_PROCESSOR is used, so the stored post-processor is
    // never null.
    HttpRequestPostProcessor requestPostProcessor = instance == null
                                                    ? HttpRequestPostProcessor.EMPTY_PROCESSOR
                                                    : instance.getProcessor(file, pointerToOriginalElement);
    // The URL is resolved with an empty substitutor so the ignore message shows the request as
    // written; a null URL becomes an empty string in the message.
    String originalURL = StringUtil.notNullize(psiRequest.getHttpUrl(HttpRequestVariableSubstitutor.empty()));
    @Nls String ignoreMessage = HttpRequestPlaceholderUtil.containsPlaceholder(psiRequest)
                                ? HttpClientExecutorBundle.message("http.request.placeholder.run.ignore", originalURL)
                                : null;
    // Only the stored substitutor is wrapped with invalidVariablesAware; the handlers keep the
    // unwrapped substitutor they were built with.
    return new HttpRunRequestInfo(requestPostProcessor, pointerToOriginalElement, responseHandler, preRequestHandler,
                                  ignoreMessage, psiRequest.getHttpMethod(),
                                  psiRequest.getScheme(), substitutor.invalidVariablesAware());
  }

  /**
   * Returns null when there is no handler, the inline body is empty and no file path resolves, or
   * the script file cannot be read.
   */
  public static @Nullable HttpClientResponseHandler createHandler(@Nullable HttpResponseHandler handler,
                                                                  @NotNull SmartPsiElementPointer<HttpRequest> pointerToOriginalElement,
                                                                  @NotNull HttpRequestVariableSubstitutor substitutor) {
    ScriptSource scriptSource = readScript(
      handler,
      HttpClientExecutorBundle.message("rest.client.cannot.execute.response.handler.failed.title"),
      path -> HttpClientExecutorBundle.message("rest.client.request.cannot.find.response.handler", path));
    if (scriptSource == null) return null;
    return new HttpClientResponseHandler(pointerToOriginalElement, substitutor, scriptSource.text, scriptSource.file, scriptSource.lineOffset);
  }

  private static @Nullable HttpClientPreRequestHandler createPreRequestHandler(@Nullable HttpPreRequestHandler handler,
                                                                               @NotNull HttpRequestVariableSubstitutor substitutor) {
    // A pre-request handler is built only for a HttpRequestVariableSubstitutorImpl; with any other
    // substitutor the script is never read and null is returned.
    if (substitutor instanceof HttpRequestVariableSubstitutorImpl s) {
      ScriptSource scriptSource = readScript(
        handler,
        HttpClientExecutorBundle.message("rest.client.cannot.execute.pre.request.handler.failed.title"),
        path -> HttpClientExecutorBundle.message("rest.client.request.cannot.find.pre.request.handler", path));
      if (scriptSource == null) return null;
      // updateAware yields a substitutor paired with an updater, and both go to the handler rather
      // than the original substitutor.
      HttpRequestVariableSubstitutorImpl.HttpRequestUpdatedVariableSubstitutor updated = s.updateAware();
      return new HttpClientPreRequestHandler(scriptSource.text, updated.substitutor(), updated.updater(), scriptSource.file, scriptSource.lineOffset);
    }
    return null;
  }

  /**
   * lineOffset is the zero-based document line where an inline script starts, used to place script
   * positions in the request file; it is 0 for scripts loaded from separate files.
   */
  private record ScriptSource(@NotNull String text, @NotNull VirtualFile file, int lineOffset) { }

  /**
   * An inline script body wins over a file path; the path is consulted only when there is no body
   * or its text is empty.
   */
  private static @Nullable ScriptSource readScript(@Nullable HttpHandlerScriptDescriptor scriptDescriptor,
                                                   @NotNull @NlsContexts.NotificationTitle String errorTitle,
                                                   @NotNull Function<String, @NlsContexts.NotificationContent String> errorProducer) {
    if (scriptDescriptor == null) return null;
    HttpScriptBody script = scriptDescriptor.getScriptBody();
    if (script != null) {
      String text = script.getText();
      if (StringUtil.isNotEmpty(text)) {
        // If the inline text is non-empty but the containing file has no virtual file, an error is
        // logged and null is returned without falling back to the file path.
        if (script.getContainingFile().getVirtualFile() != null) {
          VirtualFile sourceFile = script.getContainingFile().getVirtualFile();
          // The line comes from the script's text offset in the document, or 0 when there is no
          // document; a body starting on the eleventh line gives an offset of 10.
          int lineOffset = script.getContainingFile().getViewProvider().getDocument() != null
                           ? script.getContainingFile().getViewProvider().getDocument().getLineNumber(script.getTextOffset())
                           : 0;
          return new ScriptSource(text, sourceFile, lineOffset);
        }
        else {
          Logger.getInstance(HttpRunRequestInfo.class).error("Virtual file is null.");
        }
        return null;
      }
    }
    HttpFilePath filePath = scriptDescriptor.getFilePath();
    if (filePath != null) {
      HttpRequestExecutionHelperService instance = HttpRequestExecutionHelperService.getInstance();
      // Without the helper service the file stays null, so the warning branch below runs but shows
      // nothing.
      PsiFile file = instance == null ? null : instance.resolveFilePath(filePath);
      if (file != null) {
        VirtualFile virtualFile = file.getVirtualFile();
        try {
          // A read failure is reported as a warning and the method then returns null instead of
          // throwing.
          String text = VfsUtilCore.loadText(virtualFile);
          return new ScriptSource(text, virtualFile, 0);
        }
        catch (IOException e) {
          showWarningIfPossible(scriptDescriptor, errorTitle, errorProducer, filePath, instance);
        }
      } else {
        showWarningIfPossible(scriptDescriptor, errorTitle, errorProducer, filePath, instance);
      }
    }
    return null;
  }

  /**
   * A warning is shown only when the helper service exists; otherwise the failure stays silent and
   * the caller just gets null.
   */
  private static void showWarningIfPossible(@NotNull HttpHandlerScriptDescriptor scriptDescriptor,
                                            @NotNull String errorTitle,
                                            @NotNull Function<String, @NlsContexts.NotificationContent String> errorProducer,
                                            @NotNull HttpFilePath filePath,
                                            @Nullable HttpRequestExecutionHelperService instance) {
    Project project = scriptDescriptor.getProject();
    String path = filePath.getPresentablePath();
    if (instance != null) {
      instance.showWarning(project, errorTitle, errorProducer.apply(path));
    }
  }

  public @Nullable HttpClientResponseHandler getResponseHandler() {
    return myResponseHandler;
  }

  public @Nullable HttpClientPreRequestHandler getPreRequestHandler() {
    return myPreRequestHandler;
  }

  public @NotNull HttpRequestPostProcessor getPostProcessor() {
    return myPostProcessor;
  }

  public @NotNull SmartPsiElementPointer<HttpRequest> getRequestPointer() {
    return myRequestPointer;
  }

  public @Nullable @Nls String getIgnoreMessage() {
    return myIgnoreMessage;
  }

  public @NotNull HttpRequestVariableSubstitutor getVariableSubstitutor() {
    return myVariableSubstitutor;
  }

  public @NotNull @NlsSafe String getRequestMethod() {
    return myRequestMethod;
  }

  /**
   * @return full request URL including the query string (if any)
   */
  public @Nullable @NlsSafe String getRequestURL() {
    // PSI is read inside a read action, and a pointer whose element is no longer valid yields null
    // instead of a URL.
    return ReadAction.compute(() -> {
      HttpRequest element = myRequestPointer.getElement();
      if (element == null) {
        return null;
      }

      return HttpRunRequestInfo.getUrlWithQuery(element, myVariableSubstitutor);
    });
  }

  private static @Nullable String getUrlWithQuery(@NotNull HttpRequest request, @NotNull HttpRequestVariableSubstitutor substitutor) {
    // getFullUrl may return null, for example when no full URL can be built, and that null is
    // passed through unchanged.
    var converter = HttpRequestPsiConvertersKt.getFullUrl(request, substitutor);
    return converter == null ? null : converter.toUrlString(false);
  }
}
