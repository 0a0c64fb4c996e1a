/*
 * Signals that the HTTP request log file cannot be used. Each instance carries a localized
 * message, an optional fix the user can trigger, and a problem type from HttpClientHistoryUsage.
 * Because the full constructor is private, instances come from static factories, one per kind of
 * problem; the no-argument constructor gives a generic message with no fix and the GENERAL type. A
 * fix is a sealed ProblemFix that pairs link text with a Runnable: OpenConfiguration always shows
 * the same label, while CustomAction carries its own.
 */
package com.intellij.httpClient.http.request.run;

import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.impl.FileTypeConfigurable;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HttpRequestInvalidLogFileException extends Exception {
  /**
   * Null when no fix is offered, so callers must check getProblemFix before showing a link.
   */
  private final ProblemFix myProblemFix;
  private final HttpClientHistoryUsage.ProblemType myProblemType;

  public HttpRequestInvalidLogFileException() {
    this(RestClientBundle.message("http.request.show.log.file.action.failed"), null, HttpClientHistoryUsage.ProblemType.GENERAL);
  }

  private HttpRequestInvalidLogFileException(@NotNull String message,
                                             @Nullable ProblemFix problemFix,
                                             @NotNull HttpClientHistoryUsage.ProblemType problemType) {
    super(message);
    myProblemFix = problemFix;
    myProblemType = problemType;
  }

  public @Nullable ProblemFix getProblemFix() {
    return myProblemFix;
  }

  @ApiStatus.Internal
  public @NotNull HttpClientHistoryUsage.ProblemType getProblemType() {
    return myProblemType;
  }

  /**
   * Wrong file type and ignored path both offer the same fix, which opens the file type settings
   * for the project; the Runnable defers this until the user triggers it.
   */
  public static @NotNull HttpRequestInvalidLogFileException createInvalidTypeException(@NotNull Project project,
                                                                                       @NotNull FileType type) {
    return new HttpRequestInvalidLogFileException(
      RestClientBundle.message("http.request.log.file.wrong.type", type.getDescription()), new OpenConfiguration(
      () -> ShowSettingsUtil.getInstance().editConfigurable(project, new FileTypeConfigurable())),
      HttpClientHistoryUsage.ProblemType.INVALID_FILE_TYPE);
  }

  public static @NotNull HttpRequestInvalidLogFileException createIgnoredLogException(@NotNull Project project,
                                                                                      @NotNull String ignoredPath) {
    return new HttpRequestInvalidLogFileException(
      RestClientBundle.message("http.request.log.file.is.ignored", ignoredPath), new OpenConfiguration(
      () -> ShowSettingsUtil.getInstance().editConfigurable(project, new FileTypeConfigurable())),
      HttpClientHistoryUsage.ProblemType.INCLUDED_IN_IGNORED);
  }

  /**
   * No fix is attached for excluded paths, so getProblemFix returns null for this case.
   */
  public static @NotNull HttpRequestInvalidLogFileException createExcludedLogException(@NotNull String excludedPath) {
    return new HttpRequestInvalidLogFileException(RestClientBundle.message("http.request.log.file.is.excluded", excludedPath),
                                                  null, HttpClientHistoryUsage.ProblemType.EXCLUDED_FILE);
  }

  /**
   * The fix has its own link label and, when run, calls cleanupLogFile on the project's history
   * manager.
   */
  public static HttpRequestInvalidLogFileException createTooLargeLogFileException(@NotNull Project project) {
    return new HttpRequestInvalidLogFileException(RestClientBundle.message("http.request.log.too.large"),
                                                  new CustomAction(RestClientBundle.message("http.request.log.too.large.fix.link.label"),
                                                                   () -> {
                                                                     HttpRequestHistoryManager.getInstance(project).cleanupLogFile();
                                                                   }), HttpClientHistoryUsage.ProblemType.TOO_LARGE);
  }


  /**
   * Sealed so that OpenConfiguration and CustomAction are the only fixes, which lets callers
   * handle them exhaustively.
   */
  public sealed interface ProblemFix permits OpenConfiguration, CustomAction {
    @NlsContexts.LinkLabel @NotNull String text();

    @NotNull Runnable action();
  }

  /**
   * Only the action varies; text() always returns the same open-configuration label.
   */
  record OpenConfiguration(@NotNull Runnable action) implements ProblemFix {
    @Override
    public @NotNull String text() {
      return RestClientBundle.message("http.request.show.log.file.action.failed.open.config");
    }
  }

  record CustomAction(@NotNull @NlsContexts.LinkLabel String text, @NotNull Runnable action) implements ProblemFix {
  }
}
