/*
 * Runs a response script against an HTTP response and then runs the tests that script collected.
 * The handler keeps the script text, its source file and line offset, a pointer to the request and
 * a variable substitutor, and createExecutor passes all but the script text to
 * HttpClientRhinoResponseHandler.create. handle builds a session from the response, has the
 * executor run the script, prints the start and end of a "Post-processor" suite, and runs the
 * returned tests through HttpClientTestsRunner. Failures can be reported as an error notification,
 * and the executor is closed in a finally block so it is released even when the script or a
 * cancellation check throws.
 */
package com.intellij.httpClient.http.request.run;

import com.intellij.execution.ExecutionException;
import com.intellij.httpClient.execution.HttpClientExecutorBundle;
import com.intellij.httpClient.execution.common.CommonClientResponse;
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter;
import com.intellij.httpClient.http.request.run.rhino.HttpClientRhinoResponseHandler;
import com.intellij.httpClient.http.request.run.test.HttpClientTestsRunner;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.SmartPsiElementPointer;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpClientResponseHandler {
  private static final Logger LOG = Logger.getInstance(HttpClientResponseHandler.class);

  /**
   * The same name goes to printStart and printEnd, so the printer can match the end of the suite
   * to its start.
   */
  private static final String SUITE_NAME = "Post-processor";

  private final SmartPsiElementPointer<HttpRequest> myPointerToOriginalElement;
  private final HttpRequestVariableSubstitutor mySubstitutor;

  private final String myJsScript;
  @NotNull
  private final VirtualFile myScriptSourceFile;
  private final int myScriptLineOffset;

  public HttpClientResponseHandler(@NotNull SmartPsiElementPointer<HttpRequest> pointerToOriginalElement,
                                   @NotNull HttpRequestVariableSubstitutor substitutor,
                                   @NotNull String jsScript,
                                   @NotNull VirtualFile scriptSourceFile,
                                   int lineOffset) {
    myPointerToOriginalElement = pointerToOriginalElement;
    mySubstitutor = substitutor;
    myJsScript = jsScript;
    myScriptSourceFile = scriptSourceFile;
    myScriptLineOffset = lineOffset;
  }

  @NotNull
  public HttpClientResponseHandlerExecutor createExecutor(@NotNull Project project) {
    return HttpClientRhinoResponseHandler.create(project,
                                                 myScriptSourceFile,
                                                 myScriptLineOffset,
                                                 myPointerToOriginalElement,
                                                 mySubstitutor);
  }


  public void handle(@NotNull Project project, @NotNull CommonClientResponse response,
                     @Nullable HttpClientOutputPrinter outputPrinter, @Nullable HttpClientOutputPrinter testOutputPrinter,
                     boolean handleTests, @NotNull ProgressIndicator progressIndicator) throws ExecutionException {
    HttpClientResponseHandlerExecutor executor = createExecutor(project);
    // Script output goes to the main printer while the script runs; the output is switched to the
    // test printer further down.
    if (outputPrinter != null) executor.configureStdout(outputPrinter);

    // checkCanceled throws ProcessCanceledException if the run was cancelled, so a cancelled run
    // stops before anything is printed.
    ProgressManager.checkCanceled();
    // The elapsed time passed to printEnd covers both session creation and script execution.
    long start = System.currentTimeMillis();
    if (outputPrinter != null) {
      outputPrinter.printStart(SUITE_NAME);
    }
    try {
      HttpClientSession clientSession = HttpClientSession.create(project, response);
      ProgressManager.checkCanceled();

      HttpResponseExecutionResult executionResult = executor.execute(clientSession, response, myJsScript, progressIndicator);
      ProgressManager.checkCanceled();

      if (outputPrinter != null) {
        // This is reached only when execute returns normally, so a failing script leaves a suite
        // start with no matching end.
        outputPrinter.printEnd(SUITE_NAME, System.currentTimeMillis() - start);
      }
      ProgressManager.checkCanceled();

      if (testOutputPrinter != null) {
        // The executor's output is moved to the test printer before the tests run, so anything
        // printed while they run appears with the test results.
        executor.configureStdout(testOutputPrinter);
        List<HttpClientTest> tests = executionResult.getTests();
        int errorCount = HttpClientTestsRunner.runTests(testOutputPrinter, tests);
        ProgressManager.checkCanceled();

        // A notification is shown only when some tests failed and handleTests is set; otherwise
        // failures appear only in the test printer. For example, 5 tests with 2 failures pass 2
        // and 3 to the message.
        if (errorCount > 0 && handleTests) {
          HttpRequestExecutionHelperService helperService = HttpRequestExecutionHelperService.getInstance();
          // getInstance returns null when no implementation is registered, and in that case no
          // notification is shown.
          if (helperService != null) {
            helperService.showError(
              project,
              "",
              HttpClientExecutorBundle.message("rest.client.request.test.result", errorCount, tests.size() - errorCount));
          }
        }
      }
      // The guard skips converting the globals to a string unless debug logging is on.
      if (LOG.isDebugEnabled()) {
        LOG.debug(HttpRequestGlobalContext.getInstance(project).getGlobal().toString());
      }
    }
    finally {
      executor.close();
      // Because this check runs in finally, a cancellation here throws after close and replaces
      // any exception thrown in the try block.
      ProgressManager.checkCanceled();
    }
  }
}
