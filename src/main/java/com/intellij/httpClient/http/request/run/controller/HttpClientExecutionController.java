/*
 * Runs one request from an HTTP request file on top of the shared REST client controller,
 * connecting it to a response console, an optional response handler and a post-processor. The
 * static factory derives a display id, wraps the caller's finish callback so the console closes
 * the request entry first, and then builds the controller. `execute` either reports an ignored
 * request or logs usage, opens the console entry, builds a helper from the request PSI under a
 * read action, and lets that helper send the request. Before sending, it also schedules work on
 * the example server when the request host uses that variable. The cookie helpers read from and
 * write to the project cookie storage, logging a warning instead of failing when the storage file
 * is invalid.
 */
package com.intellij.httpClient.http.request.run.controller;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.httpClient.examples.server.HttpClientExampleServerManager;
import com.intellij.httpClient.execution.RestClientControllerImpl;
import com.intellij.httpClient.execution.RestClientRequest;
import com.intellij.httpClient.http.request.HttpRequestFileUtils;
import com.intellij.httpClient.http.request.HttpRequestPsiConverter;
import com.intellij.httpClient.http.request.cookies.CookieStorageInvalidFileException;
import com.intellij.httpClient.http.request.cookies.HttpRequestCookiesStorage;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.psi.HttpRequestTarget;
import com.intellij.httpClient.http.request.run.HttpClientRequestProcessHandler;
import com.intellij.httpClient.http.request.run.HttpClientResponseHandler;
import com.intellij.httpClient.http.request.run.HttpRequestCompositePostProcessor;
import com.intellij.httpClient.http.request.run.HttpRequestPostProcessor;
import com.intellij.httpClient.http.request.run.HttpRequestValidationException;
import com.intellij.httpClient.http.request.run.HttpRunRequestInfo;
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfiguration;
import com.intellij.httpClient.http.request.run.console.HttpResponseConsole;
import com.intellij.httpClient.http.request.run.statistics.HttpClientExecutionUsageCollector;
import com.intellij.ide.impl.TrustedProjects;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;

import org.apache.http.cookie.Cookie;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpClientExecutionController extends RestClientControllerImpl {
  private static final Logger LOG = Logger.getInstance(HttpClientExecutionController.class);

  final Project myProject;
  final String myRequestId;
  final HttpRunRequestInfo myRequestInfo;

  /**
   * Its virtual file decides `isTrustedEnvironment`, and `createListener` reads the PSI element
   * from it.
   */
  @NotNull
  final SmartPsiElementPointer<HttpRequest> myRequestPointer;
  final HttpResponseConsole myConsole;
  final HttpClientResponseHandler myResponseHandler;
  final HttpRequestPostProcessor myRequestPostProcessor;
  /**
   * Wrapped in `LastCallRunnable` and also given to the console as its finish-printing callback,
   * so every finish report passes through the same counter.
   */
  final Runnable myOnRequestFinished;
  final boolean myForceShowResponseInplace;
  @Nullable
  private final String myIgnoreMessage;

  public HttpClientExecutionController(@NotNull Project project,
                                       @NotNull HttpRunRequestInfo info,
                                       @NotNull String requestId,
                                       @NotNull SmartPsiElementPointer<HttpRequest> requestPointer,
                                       @NotNull HttpClientRequestProcessHandler processHandler,
                                       @NotNull HttpResponseConsole console,
                                       @Nullable HttpClientResponseHandler responseHandler,
                                       @NotNull HttpRequestPostProcessor requestPostProcessor,
                                       boolean forceShowResponseInplace,
                                       @NotNull Runnable onRequestFinished,
                                       @Nullable String ignoreMessage,
                                       @NotNull HttpRequestRunConfiguration.Settings settings,
                                       boolean isDebug) {
    // The superclass receives the project, run settings, process handler and debug flag. The
    // fields below hold only request-specific state.
    super(project, settings, processHandler, isDebug);
    myProject = project;
    myRequestInfo = info;
    myRequestId = requestId;
    myRequestPointer = requestPointer;
    myConsole = console;
    myResponseHandler = responseHandler;
    myRequestPostProcessor = requestPostProcessor;
    // With a response handler the finish callback is reported twice;
    // the delegate runs only on the last expected call.
    int finishFunctionCallsCount = myResponseHandler == null ? 1 : 2;
    // Worked example with a response handler: the first `run` raises the count to 1 and does
    // nothing, and the second raises it to 2 and runs the delegate.
    myOnRequestFinished = new LastCallRunnable(onRequestFinished, finishFunctionCallsCount);
    myForceShowResponseInplace = forceShowResponseInplace;
    myIgnoreMessage = ignoreMessage;
  }

  @NotNull
  public static HttpClientExecutionController create(@NotNull Project project,
                                                     @NotNull HttpRunRequestInfo info,
                                                     @NotNull HttpClientRequestProcessHandler processHandler,
                                                     @NotNull HttpResponseConsole console,
                                                     @NotNull Runnable onRequestFinished,
                                                     boolean forceShowResponseInplace,
                                                     @NotNull HttpRequestRunConfiguration.Settings settings,
                                                     boolean isDebug) throws HttpRequestValidationException {
    // With the method shown, the id has the form `GET <url>`. Otherwise it is the URL alone, and
    // it is used for tracing and for every console call about this request.
    String requestId = toRequestId(info, console.showRequestMethod());
    if (LOG.isTraceEnabled()) {
      LOG.trace("Executing: " + requestId);
    }
    // May be null, and a null handler lowers the expected finish-report count from 2 to 1.
    final HttpClientResponseHandler responseHandler = info.getResponseHandler();

    // The console ends the request entry before the caller's callback runs, so the caller sees a
    // closed entry.
    Runnable onFinished = () -> {
      console.onRequestEnd(requestId);
      onRequestFinished.run();
    };

    // The pointer, post-processor and ignore message come straight from `info`. Only the id and
    // the callback are derived here.
    return new HttpClientExecutionController(project, info, requestId, info.getRequestPointer(), processHandler, console, responseHandler,
                                             info.getPostProcessor(), forceShowResponseInplace, onFinished, info.getIgnoreMessage(), settings, isDebug);
  }

  @Override
  public void lateInitialize() {
    myConsole.lateInitialize();
  }

  /**
   * Copies stored cookies into the request only when its config asks to save cookies. An invalid
   * storage file is logged, and the request goes on without stored cookies.
   */
  public static void loadCookiesFromJar(@NotNull Project project,
                                        @NotNull RestClientRequest request) {
    try {
      if (request.config.isSaveCookies()) {
        HttpRequestCookiesStorage.getInstance(project).saveToRequest(request);
      }
    }
    catch (CookieStorageInvalidFileException e) {
      LOG.warn("Failed loading cookies, " + e.getMessage());
    }
  }

  @NotNull
  public static String toRequestId(@NotNull HttpRunRequestInfo requestInfo,
                                   boolean addMethod) {
    // Example: method `POST` with a null URL and `addMethod` true gives `POST <unknown>`, while
    // `addMethod` false gives `<unknown>`.
    String unknownRequestId = "<unknown>";
    return (addMethod ? requestInfo.getRequestMethod() + " " : "") + StringUtil.notNullize(requestInfo.getRequestURL(), unknownRequestId);
  }

  /**
   * Returns false when the pointer has no virtual file. Otherwise a file from collections passes
   * even in an untrusted project.
   */
  boolean isTrustedEnvironment() {
    VirtualFile file = myRequestPointer.getVirtualFile();
    if (file == null) return false;

    String filePath = file.getPath();
    return HttpRequestFileUtils.isFileFromCollections(filePath) || TrustedProjects.isTrusted(myProject);
  }

  public void execute() {
    // Returns before usage logging, the console start and the network send.
    if (myIgnoreMessage != null) {
      myConsole.onRequestIgnored(myRequestId, myIgnoreMessage);
      myOnRequestFinished.run();
      return;
    }

    HttpClientExecutionUsageCollector.REQUEST_EXECUTION_EVENT_ID.log(myProject,
                                                                     myRequestInfo.getRequestMethod(),
                                                                     myRequestInfo.getPreRequestHandler() != null,
                                                                     myRequestInfo.getResponseHandler() != null);

    // The console is told to expect the same number of finish reports that the `LastCallRunnable`
    // counter waits for.
    int finishFunctionCallsCount = myResponseHandler == null ? 1 : 2;
    // Set before `onRequestStart` so that any finish report from the console already reaches the
    // counting callback.
    myConsole.setOnFinishPrintingCallback(myOnRequestFinished);
    myConsole.onRequestStart(myRequestId, finishFunctionCallsCount, myRequestInfo.getRequestPointer());
    final HttpClientExecutionControllerHelper controllerHelper = createListener(myRequestInfo);

    // The helper decides when this runs. The example server is scheduled first, so it is prepared
    // before `onGoButtonClick` sends the request.
    controllerHelper.executeRequest(() -> {
      scheduleRequestToExampleServer(myRequestInfo);
      onGoButtonClick(myRequestInfo, false, controllerHelper);
    });
  }

  public static void scheduleRequestToExampleServer(@NotNull HttpRunRequestInfo requestInfo) {
    // PSI is read inside a read action. The result is false when the element no longer resolves or
    // when the target or host is missing.
    final boolean isExamplesRequest = ReadAction.compute(() -> {
      HttpRequest element = requestInfo.getRequestPointer().getElement();
      if (element == null) return false;

      HttpRequestTarget target = element.getRequestTarget();

      if (target != null && target.getHost() != null) {
        // Matches only a host dynamic variable named exactly `exampleServer`.
        return ContainerUtil.exists(target.getHost().getDynamicVariableList(),
                                    variable -> "exampleServer".equals(variable.getName()));
      }
      return false;
    });

    if (isExamplesRequest) {
      HttpClientExampleServerManager.getInstance().scheduleRequest();
    }
  }

  @NotNull
  private HttpClientExecutionControllerHelper createListener(HttpRunRequestInfo requestInfo) {
    // Reads the request's PSI config under a read action. If the element can no longer be
    // resolved, the helper is built without an explicit save-cookies flag.
    HttpClientExecutionControllerHelper value = ReadAction.compute(() -> {
      final HttpRequest httpRequest = requestInfo.getRequestPointer().getElement();
      if (httpRequest == null) {
        return new HttpClientExecutionControllerHelper(this);
      }
      boolean saveCookies = HttpRequestPsiConverter.toRequestConfig(httpRequest).mySaveCookies;
      return new HttpClientExecutionControllerHelper(this, saveCookies);
    });
    return value;
  }

  /**
   * Passes the cookies to the project storage's `setCookies`. An invalid storage file produces a
   * warning instead of an exception, so a finished request is not affected.
   */
  static void saveCookiesToJar(@NotNull Project project,
                               Collection<? extends Cookie> cookies) {
    try {
      HttpRequestCookiesStorage.getInstance(project).setCookies(cookies);
    }
    catch (CookieStorageInvalidFileException e) {
      LOG.warn("Failed saving cookies, " + e.getMessage());
    }
  }

  /**
   * Creates composite post-processor.
   */
  @NotNull
  static HttpRequestPostProcessor createProcessor(@NotNull String requestId,
                                                  @NotNull HttpResponseConsole console,
                                                  @NotNull HttpRequestPostProcessor processor) {
    // Wraps the given processor together with a console post-processor for this request id, in
    // that argument order.
    return new HttpRequestCompositePostProcessor(processor, new HttpRequestConsolePostProcessor(requestId, console));
  }

  /**
   * A null exit code, meaning the process has not finished, and exit code 0 both give false. Any
   * other code, such as 1 or -1, counts as interrupted.
   */
  static boolean isInterrupted(@NotNull ProcessHandler handler) {
    Integer code = handler.getExitCode();
    return code != null && code != 0;
  }

  /**
   * Counts invocations and forwards only the one whose number equals the expected caller count.
   * The counter is a plain int with no synchronization.
   */
  private static class LastCallRunnable implements Runnable {
    private final Runnable myDelegate;
    private final int myCallerCount;
    private int callsCount;

    private LastCallRunnable(Runnable delegate, int callerCount) {
      myDelegate = delegate;
      myCallerCount = callerCount;
    }

    @Override
    public void run() {
      callsCount++;
      // The check uses equality rather than `>=`, so calls beyond the expected count never run the
      // delegate again. Fewer calls than expected mean it never runs at all.
      if (myCallerCount == callsCount) {
        myDelegate.run();
      }
    }
  }
}
