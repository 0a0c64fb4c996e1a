/*
 * Fills a single RestClientRequest as the RequestBuilder steps arrive: single values such as URL,
 * method, text and config are overwritten by a later call, while parameters, headers, files and
 * multipart parts accumulate in call order. build hands back that same object rather than a copy,
 * so calls after it still change the returned request.
 */
package com.intellij.httpClient.execution;

import com.intellij.httpClient.converters.RequestBuilder;
import com.intellij.httpClient.execution.auth.HttpClientAuthData;
import com.intellij.httpClient.execution.ssl.SslConfiguration;
import com.intellij.util.ThrowableConsumer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.function.Function;

/**
 * Builds the {@link RestClientRequest} that the client sends.
 */
public class RestClientRequestBuilder implements RequestBuilder<RestClientRequest, RestClientFormBodyPart> {
  /**
   * Created with the builder, so a new request's defaults hold for any step never called.
   */
  private final RestClientRequest myRequest = new RestClientRequest();

  @Override
  public void withUrl(@NotNull String url) {
    myRequest.url = url;
  }

  @Override
  public void withMethod(@NotNull String method) {
    myRequest.httpMethod = method;
  }

  @Override
  public void withProtocol(@NotNull HttpProtocol protocol) {
    myRequest.protocol = protocol;
  }

  @Override
  public <E extends Throwable> void withQueryParameters(@NotNull ThrowableConsumer<QueryBuilder, E> queryInitializer) throws E {
    // Each name and value the initializer passes is appended, so a repeated name yields two
    // parameters.
    queryInitializer.consume((name, value) -> myRequest.parameters.add(new RestClientRequest.KeyValuePair(name, value)));
  }

  @Override
  public void withAuthData(@NotNull HttpClientAuthData data) {
    myRequest.authData = data;
  }

  @Override
  public void withHeader(@NotNull String name, @NotNull String value, @NotNull Function<String, String> optionProvider) {
    // Appended without merging; two Accept headers stay two entries.
    myRequest.headers.add(new RestClientRequest.KeyValuePair(name, value));
  }

  @Override
  public void withFileToSend(@NotNull File file) {
    myRequest.haveFileToSend = true;
    // The first file sets the path alone; later ones are joined with the path separator, e.g.
    // "a.json" then "b.json" gives "a.json:b.json" on Unix, which getFiles splits back.
    myRequest.filesToSend = myRequest.filesToSend == null || myRequest.filesToSend.isEmpty()
                            ? file.getPath()
                            : myRequest.filesToSend + File.pathSeparator + file.getPath();
  }

  @Override
  public void withTextToSend(@NotNull String text) {
    myRequest.haveTextToSend = true;
    myRequest.textToSend = text;
  }

  @Override
  public <E extends Throwable> void withMultipartBody(@Nullable String multipartBoundary,
                                                      @NotNull ThrowableConsumer<? super MultipartBodyBuilder<RestClientFormBodyPart>, E> multipartInitializer)
    throws E {
    // Both fields are set before the initializer runs, so they stay set even if it throws.
    myRequest.isFileUpload = true;
    myRequest.multipartBoundary = multipartBoundary;
    multipartInitializer.consume(new MultipartBodyBuilder<>() {
      @Override
      public @NotNull RestClientFormBodyPart createPartForFile(@NotNull String name,
                                                               @NotNull String fileName,
                                                               @NotNull File file,
                                                               @NotNull ContentTypeInfo contentType) {
        return RestClientFormBodyPart.create(name, fileName, file, contentType);
      }

      @Override
      public @NotNull RestClientFormBodyPart createPartForString(@NotNull String name,
                                                                 @NotNull String text,
                                                                 @NotNull ContentTypeInfo contentType) {
        return RestClientFormBodyPart.create(name, text, contentType);
      }

      @Override
      public void addFormBodyPart(@NotNull RequestFormBodyPart part) {
        // The cast needs a part made by this builder's createPartForFile or createPartForString; a
        // part of another type throws ClassCastException.
        myRequest.formBodyPart.add((RestClientFormBodyPart)part);
      }
    });
  }

  @Override
  public void withConfig(@NotNull HttpRequestConfig config) {
    // Replaces HttpRequestConfig.DEFAULT, the new request's starting value.
    myRequest.config = config;
  }

  @Override
  public void withEmptyCredentials() {
    // Only a flag is set; no name or password is stored.
    myRequest.setEmptyCredentials(true);
  }

  @Override
  public void withSslConfiguration(@Nullable SslConfiguration sslConfiguration) {
    myRequest.setSslConfiguration(sslConfiguration);
  }

  @Override
  public void withUserDefinedOutputFilePath(@NotNull String filePath, boolean isForce) {
    // The path and its force flag are stored together, a later call replacing both.
    myRequest.userDefinedOutputFilePath = filePath;
    myRequest.isForceOutputFile = isForce;
  }

  @Override
  public @NotNull RestClientRequest build() {
    return myRequest;
  }
}
