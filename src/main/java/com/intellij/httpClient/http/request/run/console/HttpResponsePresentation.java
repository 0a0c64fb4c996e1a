package com.intellij.httpClient.http.request.run.console;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.httpClient.execution.common.CommonClientResponse;
import com.intellij.httpClient.execution.common.CommonClientResponseBody;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.run.HttpRequestResponseFileResult;
import com.intellij.httpClient.http.request.run.console.presentations.inPlace.HttpInplacePdfResponsePresentation;
import com.intellij.httpClient.http.request.run.console.presentations.inPlace.PdfResponseBodiesKt;
import com.intellij.httpClient.http.request.run.console.presentations.inPlace.HttpInplaceStreamingResponsePresentation;
import com.intellij.httpClient.http.request.run.console.presentations.inPlace.HttpInplaceSucceedResponsePresentation;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPsiElementPointer;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the response console shows for one run: the response (or the error) printed to a
 * {@link HttpClientMessagePrinter}, and what the console actions may do with it.
 */
public interface HttpResponsePresentation {
  /**
   * The id of the fold region that holds the response headers.
   */
  String HEADERS_ID = "http.response.headers";

  void print(@NotNull Project project,
             @NotNull HttpClientMessagePrinter printer,
             @Nullable HttpRequestResponseFileResult pathToResponse,
             @NotNull FileType fileType,
             @NotNull Predicate<? super FileType> isValid,
             @Nullable HttpResponseFoldingModelFactory responseFoldingModelProvider,
             @Nullable Runnable onFinishPrinting);

  default boolean isEmpty() {
    return false;
  }

  default boolean canBeCopied() {
    return false;
  }

  default boolean canBeReformatted() {
    return false;
  }

  default boolean previewCanBeOpened() {
    return false;
  }

  default @Nullable String getStringToCopy(@NotNull Project project, @Nullable FileType fileType) {
    return null;
  }

  default @Nullable HttpResponseConsoleBottomComponent provideResponseViewBottomComponent(@NotNull Project project) {
    return null;
  }

  /**
   * A body small enough for the console is shown in place, as its kind asks; any other response is
   * shown by its header, status and the file it was saved to.
   */
  static @NotNull HttpResponsePresentation createResponse(@NotNull CommonClientResponse response,
                                                          @NotNull SmartPsiElementPointer<HttpRequest> request,
                                                          boolean inplace,
                                                          boolean withCookieJar) {
    CommonClientResponseBody body = response.getBody();
    // A stream is kept in no file: its messages are printed as they come
    if (body instanceof CommonClientResponseBody.TextStream) {
      return new HttpInplaceStreamingResponsePresentation(response, request, withCookieJar);
    }
    if (inplace) {
      if (PdfResponseBodiesKt.isPdf(body)) {
        return new HttpInplacePdfResponsePresentation(response, request, withCookieJar);
      }
      if (body instanceof CommonClientResponseBody.Text) {
        return new HttpInplaceSucceedResponsePresentation(response, request, withCookieJar);
      }
    }
    return new HttpSucceedResponsePresentation(response, request, withCookieJar);
  }

  static @NotNull HttpResponsePresentation createErrorResponse(@NotNull String error) {
    return new HttpErrorResponsePresentation(error);
  }

  final class HttpErrorResponsePresentation implements HttpResponsePresentation {
    private final String myError;

    private HttpErrorResponsePresentation(@NotNull String error) {
      myError = error;
    }

    @Override
    public void print(@NotNull Project project,
                      @NotNull HttpClientMessagePrinter printer,
                      @Nullable HttpRequestResponseFileResult pathToResponse,
                      @NotNull FileType fileType,
                      @NotNull Predicate<? super FileType> isValid,
                      @Nullable HttpResponseFoldingModelFactory responseFoldingModelProvider,
                      @Nullable Runnable onFinishPrinting) {
      printer.print(myError + "\n", ConsoleViewContentType.ERROR_OUTPUT);
      if (onFinishPrinting != null) {
        onFinishPrinting.run();
      }
    }

    @Override
    public boolean isEmpty() {
      return true;
    }
  }

  /**
   * Makes fold regions in the console for text printed after the model was created; ranges are
   * relative to where printing started.
   */
  interface HttpResponseFoldingModelFactory {
    @Nullable FileFoldingModel createFileModel();

    @NotNull PlainFoldingModel createPlainModel();

    interface FileFoldingModel {
      void addFoldingsForFile(@NotNull PsiFile file);
    }

    interface PlainFoldingModel {
      Key<String> ID_KEY = Key.create("http.response.folding.id");

      void addFolding(@NotNull TextRange range, @NotNull String placeholderText, @Nullable String id, boolean isFolded);
    }
  }
}
