/*
 * Converts between HTTP request text in the .http file syntax and request objects, in both
 * directions. toPsiHttpRequest serializes a RestClientRequest into text in a fixed order:
 * doc-comment tags, the method line with URL and query, headers, an optional Cookie line, at most
 * one body form, an optional response-file line, and a closing separator. convertFromHttpRequest
 * goes the other way under a read lock, walking a parsed HttpRequest element and feeding a
 * RequestBuilder with the method, URL and query (putUrlToBuilder), the headers, the body
 * (buildBody), the config, credentials, SSL settings and output path before calling build. The
 * body helpers turn input-file references into URLs, load their content, replace variables through
 * fillVariables, and write temporary files when needed. Failures surface as
 * HttpRequestValidationException.
 */
package com.intellij.httpClient.http.request;

import com.intellij.httpClient.converters.RequestBuilder;
import com.intellij.httpClient.execution.HttpClientExecutorBundle;
import com.intellij.httpClient.execution.HttpRequestConfig;
import com.intellij.httpClient.execution.RestClientFormBodyPart;
import com.intellij.httpClient.execution.RestClientRequest;
import com.intellij.httpClient.execution.RestClientRequestBuilder;
import com.intellij.httpClient.execution.auth.HttpRequestAuthCredentials;
import com.intellij.httpClient.execution.impl.HttpRequestHandler;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocComment;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocNoCookieJarTag;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocNoLogResponseTag;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocNoRedirectTag;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocUseOsCredentialsTag;
import com.intellij.httpClient.http.request.lexer.HttpClientExtensionLexemesDefaultManager;
import com.intellij.httpClient.http.request.psi.HttpFilePath;
import com.intellij.httpClient.http.request.psi.HttpFormUrlencodedBody;
import com.intellij.httpClient.http.request.psi.HttpHeaderField;
import com.intellij.httpClient.http.request.psi.HttpHeaderFieldValue;
import com.intellij.httpClient.http.request.psi.HttpInputFile;
import com.intellij.httpClient.http.request.psi.HttpMessageBody;
import com.intellij.httpClient.http.request.psi.HttpMultipartField;
import com.intellij.httpClient.http.request.psi.HttpMultipartMessage;
import com.intellij.httpClient.http.request.psi.HttpOutputFile;
import com.intellij.httpClient.http.request.psi.HttpOutputFilePath;
import com.intellij.httpClient.http.request.psi.HttpQuery;
import com.intellij.httpClient.http.request.psi.HttpQueryParameter;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.psi.HttpRequestBody;
import com.intellij.httpClient.http.request.psi.HttpRequestContentDescriptor;
import com.intellij.httpClient.http.request.psi.HttpRequestMessage;
import com.intellij.httpClient.http.request.psi.HttpRequestMessagesGroup;
import com.intellij.httpClient.http.request.psi.HttpRequestTarget;
import com.intellij.httpClient.http.request.psi.HttpVariableBase;
import com.intellij.httpClient.http.request.psi.impl.HttpRequestContentDescriptorImpl;
import com.intellij.httpClient.http.request.run.HttpRequestExecutionHelperService;
import com.intellij.httpClient.http.request.run.HttpRequestValidationException;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.io.OSAgnosticPathUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.LineSeparator;
import com.intellij.util.PathUtil;
import com.intellij.util.concurrency.annotations.RequiresReadLock;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stateless: every member is static, and the three constants below are the only fields.
 */
public final class HttpRequestPsiConverter {
  /**
   * Prefix for temporary files that hold multipart text content and the content of input files
   * read from jar URLs.
   */
  private static final String DEFAULT_TMP_INPUT_FILE_NAME = "http_request_input_file";
  /**
   * Prefix written before each path in filesToSend, so each path becomes its own input-file line
   * in the serialized text.
   */
  private static final String INPUT_SIGN = "< ";
  /**
   * Appended after every serialized request, so several results can be concatenated into one file;
   * getSeparator exposes it to callers.
   */
  private static final String REQUEST_SEPARATOR = "###";

  @NotNull
  public static String getSeparator() {
    return REQUEST_SEPARATOR;
  }

  /**
   * Shortcut with no response-file line and no Cookie line.
   */
  @NotNull
  public static String toPsiHttpRequest(@NotNull RestClientRequest request) {
    return toPsiHttpRequest(request, null);
  }

  @NotNull
  public static String toPsiHttpRequest(@NotNull RestClientRequest request, @Nullable String responseFileName) {
    return toPsiHttpRequest(request, responseFileName, false);
  }

  @NotNull
  public static String toPsiHttpRequest(@NotNull RestClientRequest request, @Nullable String responseFileName, boolean addCookies) {
    StringBuilder result = new StringBuilder();

    appendDocComment(result, request.config);

    // The @use-os-credentials tag comes after the config tags and before the method line, so it is
    // read as part of the same doc comment.
    if (request.isEmptyCredentials()) {
      result.append("# ").append("@use-os-credentials").append("\n");
    }

    // A null method becomes an empty string, so the line then starts with a space followed by the
    // URL.
    result.append(StringUtil.notNullize(request.httpMethod));
    result.append(" ");
    result.append(request.getURL());

    // Parameters are written only when they are enabled, joined as key=value pairs with "&": [a=1,
    // b=2] gives "?a=1&b=2". The values are appended as stored, with no escaping by this code.
    if (request.parametersEnabled && !request.parameters.isEmpty()) {
      result.append("?");
      result.append(StringUtil.join(request.parameters, pair -> pair.getKey() + "=" + pair.getValue(), "&"));
    }

    // Holds lower-cased header names that the later actual-sent-headers pass must skip. Host is
    // seeded here so a Host header from the sent headers is never written.
    HashSet<String> alreadyAddedHeaders = new HashSet<>();
    alreadyAddedHeaders.add("host");

    // An Authorization line is written only for username/password credentials with a non-empty
    // scheme. The scheme is normalized, so "BASIC" becomes "Basic", giving "Authorization: Basic
    // user pass".
    if (request.authData != null) {
      String scheme = request.authData.getScope().getSchemeName();
      HttpRequestAuthCredentials credentials = request.authData.getAuthCredentials();
      if (StringUtil.isNotEmpty(scheme) && credentials instanceof HttpRequestAuthCredentials.UsernamePassword authData) {
        result.append("\n");
        result.append("Authorization").append(": ");
        result.append(StringUtil.capitalize(StringUtil.toLowerCase(scheme))).append(" ");
        result.append(authData.getUserName()).append(" ").append(authData.getPassword());
        alreadyAddedHeaders.add("Authorization".toLowerCase(Locale.ROOT));
      }
    }

    // User-defined headers are written first, in their stored order, one per line.
    if (!request.headers.isEmpty()) {
      result.append("\n");
      result.append(StringUtil.join(request.headers, pair -> pair.getKey() + ": " + pair.getValue(), "\n"));
    }

    // The sent-header list may repeat headers that are already written. Only names missing from
    // the set (Host, an Authorization added above, and every user header name, compared in lower
    // case) are appended. The user names are added here because this branch is the only place the
    // set is read.
    if (!request.getActualSentHeaders().isEmpty()) {
      for (RestClientRequest.KeyValuePair header : request.headers) {
        alreadyAddedHeaders.add(header.getKey().toLowerCase(Locale.ROOT));
      }

      List<RestClientRequest.KeyValuePair> newHeaders = ContainerUtil.filter(request.getActualSentHeaders(), header -> !alreadyAddedHeaders.contains(header.getKey().toLowerCase(Locale.ROOT)));
      if (!newHeaders.isEmpty()) {
        result.append("\n");
        result.append(StringUtil.join(newHeaders, pair -> pair.getKey() + ": " + pair.getValue(), "\n"));
      }
    }

    // Cookies go on one line only when the caller asks for them, e.g. "Cookie: a=1; b=2".
    if (addCookies && !request.biscuits.isEmpty()) {
      result.append("\n");
      result.append("Cookie").append(": ");
      result.append(StringUtil.join(request.biscuits, biscuit -> biscuit.getName() + "=" + biscuit.getValue(), "; "));
    }

    // The body forms are exclusive, and multipart is checked first. With boundary "xyz" and one
    // part the result is "\n\n--xyz\n<part>\n--xyz--": each part is followed by a boundary line,
    // and the final boundary gets the closing "--".
    if (request.isFileUpload && !request.formBodyPart.isEmpty()) {
      result.append("\n\n").append("--").append(request.multipartBoundary);
      for (RestClientFormBodyPart part : request.formBodyPart) {
        result.append("\n").append(part.toPsiRepresentation()).append("\n");
        result.append("--").append(request.multipartBoundary);
      }
      result.append("--");
    }
    else if (request.haveFileToSend && StringUtil.isNotEmpty(request.filesToSend)) {
      // filesToSend holds several paths joined by the platform path separator (";" on Windows, ":"
      // elsewhere); each path becomes its own "< path" line.
      String inputFiles = Arrays.stream(request.filesToSend.split(File.pathSeparator)).map(path -> INPUT_SIGN + path).collect(Collectors.joining("\n"));
      result.append("\n\n").append(inputFiles);
    }
    else if (request.haveTextToSend && StringUtil.isNotEmpty(request.textToSend)) {
      result.append("\n\n");
      // Line separators in the text body are converted to "\n" to match the rest of the generated
      // text.
      result.append(StringUtil.convertLineSeparators(request.textToSend));
    }

    if (StringUtil.isNotEmpty(responseFileName)) {
      result.append("\n\n");
      // "<> name" marks the file that holds the response of this request.
      result.append("<> ").append(responseFileName);
    }

    // The blank lines around the separator keep the next concatenated request apart from this one.
    result.append("\n\n").append(REQUEST_SEPARATOR).append("\n\n");

    return result.toString();
  }

  /**
   * Writes a tag only for a feature that is switched off, so a config with every flag true adds
   * nothing. toRequestConfig reads the same three tags back.
   */
  public static void appendDocComment(@NotNull StringBuilder result, @NotNull HttpRequestConfig config) {
    if (!config.myFollowRedirects) {
      result.append("# ").append("@no-redirect").append("\n");
    }

    if (!config.myLogResponse) {
      result.append("# ").append("@no-log").append("\n");
    }

    if (!config.mySaveCookies) {
      result.append("# ").append("@no-cookie-jar").append("\n");
    }
  }

  @NotNull
  @RequiresReadLock
  public static RestClientRequest toRestClientRequest(@NotNull HttpRequest element, @NotNull HttpRequestVariableSubstitutor substitutor)
    throws HttpRequestValidationException {
    // The read check happens before any PSI access; convertFromHttpRequest repeats it for callers
    // that reach it directly.
    Application application = ApplicationManager.getApplication();
    application.assertReadAccessAllowed();
    RestClientRequest request = convertFromHttpRequest(element, substitutor, new RestClientRequestBuilder());

    // The helper service may be absent, and then no stored cookies are loaded. The cookie-header
    // conversion in HttpRequestHandler runs last on the built request in either case.
    HttpRequestExecutionHelperService requestExecutionHelper = HttpRequestExecutionHelperService.getInstance();
    if (requestExecutionHelper != null) {
      requestExecutionHelper.loadCookieToRequest(element.getProject(), request);
    }

    HttpRequestHandler.convertCookieHeadersToBiscuits(request);

    return request;
  }

  @RequiresReadLock
  @NotNull
  public static <T, R extends RequestBuilder.RequestFormBodyPart> T convertFromHttpRequest(@NotNull HttpRequest element,
                                                                                           @NotNull HttpRequestVariableSubstitutor substitutor,
                                                                                           @NotNull RequestBuilder<T, R> requestBuilder)
    throws HttpRequestValidationException {
    // Generic over the builder's result type T and part type R, so one walk over the PSI can serve
    // any RequestBuilder. The calls on the builder follow the order below, and build is called
    // last.
    Application application = ApplicationManager.getApplication();
    application.assertReadAccessAllowed();

    try {
      requestBuilder.withMethod(element.getHttpMethod());

      HttpRequestPsiConverter.putUrlToBuilder(element, substitutor, requestBuilder);

      List<HttpHeaderField> headerFields = element.getHeaderFieldList();
      // Each header goes through a preprocessor chosen by its name text, and that preprocessor
      // adds it to the builder with the substitutor.
      for (HttpHeaderField field : headerFields) {
        String fieldName = field.getHeaderFieldName().getText();

        HttpHeaderFieldPreprocessor preprocessor = HttpHeaderFieldPreprocessor.create(fieldName);
        preprocessor.addHeader(requestBuilder, field, substitutor);
      }

      HttpRequestPsiConverter.buildBody(element, substitutor, requestBuilder);
      // The config comes from the doc-comment tags and the method kind; see toRequestConfig.
      requestBuilder.withConfig(toRequestConfig(element));

      HttpDocComment docComment = HttpRequestPsiUtils.findDocComment(element);
      // Empty credentials are requested only when the doc comment exists and holds a
      // @use-os-credentials tag; otherwise the builder's credentials are left alone.
      boolean isUseOsCredentialsTagUsed = docComment != null && ContainerUtil.exists(docComment.getTags(), tag -> tag instanceof HttpDocUseOsCredentialsTag);
      if (isUseOsCredentialsTagUsed) {
        requestBuilder.withEmptyCredentials();
      }

      // SSL settings come from the environment of the implementing substitutor. Any other
      // substitutor leaves the builder's SSL configuration untouched.
      if (substitutor instanceof HttpRequestVariableSubstitutorImpl substitutorImpl) {
        var sslConfiguration = substitutorImpl.getEnvironment().getSslConfiguration();

        requestBuilder.withSslConfiguration(sslConfiguration);
      }

      HttpOutputFile outputFile = element.getOutputFile();
      // An output-file element without a path is ignored. Otherwise the path, with its variables
      // resolved, and the force flag are passed on together.
      if (outputFile != null) {
        HttpOutputFilePath outputFilePath = outputFile.getOutputFilePath();
        if (outputFilePath != null) {
          boolean force = outputFile.isForce();

          requestBuilder.withUserDefinedOutputFilePath(outputFilePath.getPresentablePath(substitutor), force);
        }
      }
      return requestBuilder.build();
    }
    catch (HttpRequestVariableSubstitutor.InvalidVariableException e) {
      // Only an invalid variable is converted here. A validation exception thrown by the helpers
      // above propagates unchanged.
      throw new HttpRequestValidationException(e.getMessage());
    }
  }

  @RequiresReadLock
  public static <T, R extends RequestBuilder.RequestFormBodyPart> void putUrlToBuilder(@NotNull HttpRequest element,
                                                                                       @NotNull HttpRequestVariableSubstitutor substitutor,
                                                                                       @NotNull RequestBuilder<T, R> requestBuilder)
    throws HttpRequestValidationException {
    Application application = ApplicationManager.getApplication();
    application.assertReadAccessAllowed();

    HttpRequestTarget target = element.getRequestTarget();
    // A variable of the URL with no value stays as written: the URL then fails to parse where it
    // stands, and the run's error names that place in the file.
    String url = element.getHttpUrl(substitutor.invalidVariablesAware(false));
    // A null or empty URL stops the conversion before anything else is added to the builder.
    if (StringUtil.isEmpty(url)) {
      throw new HttpRequestValidationException(HttpClientExecutorBundle.message("rest.client.request.url.is.invalid"));
    }

    requestBuilder.withUrl(url);

    // Only the three protocol texts known to getProtocolValue set a protocol; otherwise the
    // builder keeps its own default.
    RequestBuilder.HttpProtocol protocol = getProtocolValue(HttpRequestPsiUtils.getProtocol(element));
    if (protocol != null) {
      requestBuilder.withProtocol(protocol);
    }

    HttpQuery query = target != null ? target.getQuery() : null;
    if (query != null) {
      // The query is handed over as a callback, so the builder decides when the parameters are
      // read. Substitution and validation happen inside that callback.
      requestBuilder.withQueryParameters((builder) -> {
        HttpQuery finalQuery;

        // A query made of one variable, e.g. "?{{q}}" with q = "a=1&b=2", is parsed again from the
        // variable's value, so each pair becomes its own parameter.
        HttpVariableBase singleVariable = query.getSingleVariable();
        if (singleVariable != null) {
          String queryString = substitutor.getValue(singleVariable);

          finalQuery = HttpRequestPsiFactory.createHttpQuery(query.getProject(), queryString);
        }
        else {
          finalQuery = query;
        }

        for (HttpQueryParameter parameter : finalQuery.getQueryParameterList()) {
          String key = parameter.getKey(substitutor);
          String value = parameter.getValue(substitutor);

          // An empty or null key fails the whole request with the parameter's text in the message.
          // A null value is sent as an empty string.
          if (StringUtil.isNotEmpty(key)) {
            builder.addQueryParameter(key, StringUtil.notNullize(value));
          }
          else {
            throw new HttpRequestValidationException(HttpClientExecutorBundle.message("rest.client.request.query.is.invalid", parameter.getText()));
          }
        }
      });
    }
  }

  public static <T, R extends RequestBuilder.RequestFormBodyPart> void buildBody(@NotNull HttpRequest element,
                                                                                 @NotNull HttpRequestVariableSubstitutor substitutor,
                                                                                 @NotNull RequestBuilder<T, R> requestBuilder)
    throws HttpRequestValidationException {
    // Three body kinds are handled; any other body, or none, adds nothing to the builder.
    HttpRequestBody body = element.getRequestBody();
    if (body instanceof HttpRequestMessagesGroup) {
      List<HttpRequestMessage> messages = ((HttpRequestMessagesGroup)body).getRequestMessageList();
      if (!messages.isEmpty()) {
        // A lone input file is sent as a file. Any other mix of inline text and files is joined
        // into one text body.
        if (messages.size() == 1 && messages.get(0) instanceof HttpInputFile) {
          requestBuilder.withFileToSend(getFileToSend((HttpInputFile)messages.get(0), substitutor));
        }
        else {
          requestBuilder.withTextToSend(getTextToSend(element.getContainingFile(), messages, substitutor));
        }
      }
    }
    else if (body instanceof HttpMultipartMessage) {
      // The boundary comes from the request's own Content-Type header and may be null.
      String multipartBoundary = getMultipartBoundary(element);
      requestBuilder.withMultipartBody(multipartBoundary, multipartBodyBuilder -> {
        List<HttpMultipartField> fields = ((HttpMultipartMessage)body).getMultipartFieldList();
        // The index is passed so that a part with no name gets its position as its name.
        for (int i = 0; i < fields.size(); i++) {
          HttpMultipartField field = fields.get(i);

          RequestBuilder.RequestFormBodyPart bodyPart = newBodyPartBuilder(field, substitutor, i, multipartBodyBuilder);
          for (HttpHeaderField header : field.getHeaderFieldList()) {
            bodyPart.addHeader(header.getName(), header.getValue(substitutor));
          }
          multipartBodyBuilder.addFormBodyPart(bodyPart);
        }
      });
    }
    else if (body instanceof HttpFormUrlencodedBody formUrlencodedBody) {
      requestBuilder.withTextToSend(getTextToSend(formUrlencodedBody, substitutor));
    }
  }

  @NotNull
  private static String getTextToSend(@NotNull HttpFormUrlencodedBody body, @NotNull HttpRequestVariableSubstitutor substitutor) {
    // Parameters are joined with "&". A null value keeps the "=", so (a,1),(b,null) gives
    // "a=1&b=".
    return body.getFormUrlencodedParameterList().stream().map(parameter -> {
      String result = parameter.getKey(substitutor) + "=";
      String value = parameter.getValue(substitutor);
      if (value != null) {
        result += value;
      }
      return result;
    }).collect(Collectors.joining("&"));
  }

  @NotNull
  public static HttpRequestConfig toRequestConfig(@NotNull HttpRequest request) {
    HttpDocComment docComment = HttpRequestPsiUtils.findDocComment(request);
    // Only a method listed by the lexer manager counts as HTTP. Any other method turns off
    // redirects and the cookie jar whatever the tags say, while logging depends only on @no-log.
    boolean isHttpMethod = HttpClientExtensionLexemesDefaultManager.getMethods().contains(request.getHttpMethod());

    boolean followRedirects = isHttpMethod && (docComment == null || ContainerUtil.filterIsInstance(docComment.getTags(), HttpDocNoRedirectTag.class).isEmpty());
    boolean logResponse = docComment == null || ContainerUtil.filterIsInstance(docComment.getTags(), HttpDocNoLogResponseTag.class).isEmpty();
    boolean saveCookies = isHttpMethod && (docComment == null || ContainerUtil.filterIsInstance(docComment.getTags(), HttpDocNoCookieJarTag.class).isEmpty());

    return new HttpRequestConfig(followRedirects, logResponse, saveCookies);
  }

  @Nullable
  private static String getMultipartBoundary(@NotNull HttpRequest request) {
    // Returns null when the Content-Type header or its value is missing, or when the value has no
    // boundary option.
    HttpHeaderField field = request.getHeaderField("Content-Type");
    if (field != null) {
        HttpHeaderFieldValue contentType = field.getHeaderFieldValue();
        return contentType != null ? contentType.getHeaderFieldOption("boundary") : null;
    }

    return null;
  }

  @NotNull
  public static <R extends RequestBuilder.RequestFormBodyPart> R newBodyPartBuilder(@NotNull HttpMultipartField field,
                                                                                    @NotNull HttpRequestVariableSubstitutor substitutor,
                                                                                    int index,
                                                                                    @NotNull RequestBuilder.MultipartBodyBuilder<R> builderFactory)
    throws HttpRequestValidationException {
    HttpHeaderFieldValue description = field.getMultipartFieldDescription();
    // Falls back to the position index when the name option is missing or empty, so an unnamed
    // third field is called "2".
    String name = description != null ? description.getHeaderFieldOption("name") : String.valueOf(index);
    if (StringUtil.isEmpty(name)) {
      name = String.valueOf(index);
    }

    String filename = description != null ? description.getHeaderFieldOption("filename") : null;
    // A non-empty filename option makes a file part; anything else becomes a string part built
    // from the field's messages. The casts to R are unchecked and rely on the builder factory
    // creating parts of its own type R.
    if (StringUtil.isNotEmpty(filename)) {
      File toUpload = getFileToUpload(field, filename, substitutor);
      RequestBuilder.RequestFormBodyPart part =
        builderFactory.createPartForFile(name, filename, toUpload, getContentType(field, substitutor));

      return (R)part;
    }
    else {
      String text = getTextToSend(field.getContainingFile(), field.getRequestMessages(), substitutor);
      RequestBuilder.RequestFormBodyPart part =
        builderFactory.createPartForString(name, text, getContentType(field, substitutor));

      return (R)part;
    }
  }

  @NotNull
  private static RequestBuilder.ContentTypeInfo getContentType(@NotNull HttpRequestContentDescriptor descriptor,
                                                               @NotNull HttpRequestVariableSubstitutor substitutor) {
    // Both the content type and the charset are read from the headers of this descriptor (the
    // multipart field), not from the request.
    List<HttpHeaderField> fields = descriptor.getHeaderFieldList();

    Pair<String, String> contentTypeAndMime = parseContentTypeAndMime(descriptor, fields, substitutor);

    // The charset is taken from the field's Accept-Charset header, with variables resolved; it is
    // null when the header is absent.
    HttpHeaderField charset = HttpRequestContentDescriptorImpl.getHeaderField(fields, "Accept-Charset");
    String charsetValue = charset != null ? charset.getValue(substitutor) : null;

    return new RequestBuilder.ContentTypeInfo(contentTypeAndMime.first, contentTypeAndMime.second, charsetValue);
  }

  @NotNull
  private static Pair<String, String> parseContentTypeAndMime(@NotNull HttpRequestContentDescriptor descriptor,
                                                              @NotNull List<HttpHeaderField> fields,
                                                              @NotNull HttpRequestVariableSubstitutor substitutor) {
    HttpHeaderField contentTypeField = HttpRequestContentDescriptorImpl.getHeaderField(fields, "Content-Type");
    String mimeType = descriptor.getMimeType();
    // Without a Content-Type header both values are null, even when the descriptor reports a MIME
    // type.
    if (contentTypeField != null) {
      String value = contentTypeField.getValue(substitutor);

      // The header value is lower-cased, so "Text/Plain" becomes "text/plain"; an empty MIME type
      // becomes null.
      return Pair.create(
        // principally media attribute are case-insensitive
        StringUtil.toLowerCase(value),
        StringUtil.isNotEmpty(mimeType) ? mimeType : null
      );
    }
    return Pair.create(null, null);
  }

  @NotNull
  private static File getFileToUpload(@NotNull HttpMultipartField field,
                                      @NotNull String fieldName,
                                      @Nullable HttpRequestVariableSubstitutor substitutor)
    throws HttpRequestValidationException {
    List<HttpRequestMessage> messages = field.getRequestMessages();
    // A lone input file is reused directly, with the same substitution rules as a request body
    // file.
    if (messages.size() == 1 && messages.get(0) instanceof HttpInputFile) {
      return getFileToSend((HttpInputFile)messages.get(0), substitutor);
    }

    try {
      // Otherwise the field's text is written to a new .txt temporary file. On an I/O error the
      // message names the fieldName argument, which newBodyPartBuilder passes the filename.
      File file = FileUtil.createTempFile(DEFAULT_TMP_INPUT_FILE_NAME, ".txt");
      FileUtil.writeToFile(file, getTextToSend(field.getContainingFile(), messages, substitutor));
      return file;
    }
    catch (IOException e) {
      throw new HttpRequestValidationException(HttpClientExecutorBundle.message("rest.client.request.cannot.create.file", fieldName));
    }
  }

  @NotNull
  private static String getTextToSend(@Nullable PsiFile file,
                                      @NotNull List<HttpRequestMessage> messages,
                                      @Nullable HttpRequestVariableSubstitutor substitutor) throws HttpRequestValidationException {
    // The file's own line separator is looked up only when there are at least two messages. With
    // fewer, no separator is ever appended, so the system default is merely a placeholder.
    String lineSeparator = file != null && messages.size() >= 2
                           ? FileDocumentManager.getInstance().getLineSeparator(file.getVirtualFile(), file.getProject())
                           : LineSeparator.getSystemLineSeparator().getSeparatorString();

    StringBuilder result = new StringBuilder();
    // Messages are joined with the separator between them, not after the last one. A message that
    // is neither inline text nor an input file adds nothing but is still followed by a separator.
    for (int i = 0; i < messages.size(); i++) {
      HttpRequestMessage message = messages.get(i);
      if (message instanceof HttpMessageBody) {
        // The substitution key records the position inside this element, so each variable is keyed
        // by where it appears.
        result.append(fillVariables(message.getText(), substitutor, message.getProject(),
                                    HttpRequestVariableSubstitutionKey.insideElementKeyFactory(message)));
      }
      else if (message instanceof HttpInputFile inputFile) {
        // File content is loaded in full and its variables are filled, keyed by the file's URL
        // rather than by the PSI element.
        String url = resolveFileUrl(inputFile);

        result.append(fillVariables(loadFileContent(url), substitutor, message.getProject(),
                                    HttpRequestVariableSubstitutionKey.insideExternalFileKeyFactory(url)));
      }

      if (i != messages.size() - 1) {
        result.append(lineSeparator);
      }
    }
    return result.toString();
  }

  @NotNull
  public static String fillVariables(@NotNull String messageBody,
                                     @Nullable HttpRequestVariableSubstitutor substitutor,
                                     @NotNull Project project,
                                     @Nullable HttpRequestVariableSubstitutionKey.KeyFactory keyFactory) {
    // Returns the input unchanged when there is no substitutor or no variable ranges. The loop
    // below requires the ranges to be in ascending order and not to overlap, since passedOffset
    // only moves forward.
    if (substitutor != null) {
      final List<TextRange> privateVariablesRanges = HttpRequestPsiUtils.collectVariablesRangesInMessageBody(messageBody);
      if (!privateVariablesRanges.isEmpty()) {
        final StringBuilder filledBodyBuilder = new StringBuilder(messageBody.length());
        int passedOffset = 0;
        for (TextRange privateVariableRange : privateVariablesRanges) {
          filledBodyBuilder.append(messageBody, passedOffset, privateVariableRange.getStartOffset());
          // For "id={{x}}!" with the range [3,8): "id=" is copied, the value for x goes in its
          // place, and "!" is added after the loop. The key gets offset 3, and the expression
          // range and the full variable text are passed separately.
          String replacement = substitutor.getVariableValue(
            HttpRequestPsiUtils.getVariableExpressionRange(messageBody, privateVariableRange).substring(messageBody),
            privateVariableRange.substring(messageBody),
            project,
            keyFactory != null ? keyFactory.withOffset(privateVariableRange.getStartOffset()) : null);
          filledBodyBuilder.append(replacement);
          passedOffset = privateVariableRange.getEndOffset();
        }
        filledBodyBuilder.append(messageBody, passedOffset, messageBody.length());
        return filledBodyBuilder.toString();
      }
    }
    return messageBody;
  }

  private static boolean isTextFile(@NotNull File file) {
    HttpRequestExecutionHelperService helperService = HttpRequestExecutionHelperService.getInstance();
    // Without the helper service every file is treated as text, so its variables are filled.
    return helperService == null || helperService.isTextFile(file);
  }

  @NotNull
  private static File getFileToSend(@NotNull HttpInputFile message, HttpRequestVariableSubstitutor substitutor)
    throws HttpRequestValidationException {
    String url = resolveFileUrl(message);
    // Input files behind jar URLs cannot be used as plain paths, so their content is always copied
    // into a .txt temporary file named with the default prefix.
    if (!StringUtil.equals(VirtualFileManager.extractProtocol(url), "jar")) {
      String path = VfsUtilCore.urlToPath(url);

      File file = new File(PathUtil.toSystemDependentName(path));
      if (isTextFile(file)) {
        String fileContent = loadFileContent(url);

        String extension = PathUtil.getFileExtension(file.getName());
        String fileContentWithVariables = fillVariables(fileContent, substitutor, message.getProject(),
                                                        HttpRequestVariableSubstitutionKey.insideExternalFileKeyFactory(url));
        // A temporary copy is made only when the file has an extension and substitution changed
        // its content. For example, data.json with {{id}} becomes a temporary file with prefix
        // "data" and suffix ".json"; otherwise the original path is returned.
        if (extension != null && !StringUtil.equals(fileContent, fileContentWithVariables)) {
          return createTempFile(fileContentWithVariables, extension, FileUtilRt.getNameWithoutExtension(file.getName()));
        }
      }
      return new File(path);
    }
    return createTempFile(loadFileContent(url), "txt", DEFAULT_TMP_INPUT_FILE_NAME);
  }

  @NotNull
  private static File createTempFile(@NotNull String content, @NotNull String extension, @NotNull String filename)
    throws HttpRequestValidationException {
    File tmpFile;
    try {
      // The extension is used as the file suffix, and the name as its prefix.
      tmpFile = FileUtil.createTempFile(filename, "." + extension);

      FileUtil.writeToFile(tmpFile, content);
    }
    catch (IOException e) {
      throw new HttpRequestValidationException(
        HttpClientExecutorBundle.message("rest.client.request.cannot.create.file.post"));
    }

    return tmpFile;
  }

  @NotNull
  private static String resolveFileUrl(@NotNull HttpInputFile message) throws HttpRequestValidationException {
    HttpFilePath filePath = message.getFilePath();
    if (filePath == null) {
      throw new HttpRequestValidationException(HttpClientExecutorBundle.message("rest.client.request.file.path.is.empty"));
    }

    HttpRequestExecutionHelperService executionHelperService = HttpRequestExecutionHelperService.getInstance();
    // The helper service's resolution is tried first. An absolute path is accepted next; any other
    // path is an error.
    PsiFile file = executionHelperService != null ? executionHelperService.resolveFilePath(filePath) : null;
    if (file != null) {
      return file.getVirtualFile().getUrl();
    }

    String path = filePath.getPresentablePath();
    if (OSAgnosticPathUtil.isAbsolute(path)) {
      return VfsUtilCore.pathToUrl(path);
    }

    Document document = PsiDocumentManager.getInstance(message.getProject()).getDocument(filePath.getContainingFile().getOriginalFile());
    VirtualFile vFile = message.getContainingFile().getOriginalFile().getVirtualFile();

    if (document != null && vFile != null) {
      // Document line numbers start at 0, so an offset on line index 4 is reported as ":5" after
      // the file's presentable URL.
      int line = document.getLineNumber(filePath.getTextOffset());
      String errorPath = vFile.getPresentableUrl() + ":" + (line + 1);

      throw new HttpRequestValidationException(HttpClientExecutorBundle.message("rest.client.request.file.path.is.invalid", path, errorPath));
    }

    // Used when neither a document nor a virtual file is available to name the location.
    throw new HttpRequestValidationException(HttpClientExecutorBundle.message("rest.client.request.file.path.is.invalid.fallback", path));
  }

  @NotNull
  private static String loadFileContent(@NotNull String url) throws HttpRequestValidationException {
    try {
      String protocol = VirtualFileManager.extractProtocol(url);
      // Non-file URLs are read through the virtual file system when they resolve. File URLs, and
      // URLs that do not resolve, are read from disk by path, and an I/O failure there becomes a
      // validation error with the same message.
      if (!StringUtil.equals(protocol, "file")) {
        VirtualFile file = VirtualFileManager.getInstance().findFileByUrl(url);
        if (file != null) {
          return VfsUtilCore.loadText(file);
        }
      }

      String path = VfsUtilCore.urlToPath(url);
      return FileUtil.loadFile(new File(PathUtil.toSystemDependentName(path)));
    }
    catch (IOException e) {
      throw new HttpRequestValidationException(e.getMessage());
    }
  }

  @Nullable
  private static RequestBuilder.HttpProtocol getProtocolValue(@Nullable PsiElement protocolElement) {
    if (protocolElement == null) {
      return null;
    }

    // The text must match exactly and is case-sensitive. Any other value, such as "HTTP/3", gives
    // null and leaves the protocol unset.
    return switch (protocolElement.getText()) {
      case "HTTP/1.0" -> RequestBuilder.HttpProtocol.HTTP_10;
      case "HTTP/1.1" -> RequestBuilder.HttpProtocol.HTTP_11;
      case "HTTP/2" -> RequestBuilder.HttpProtocol.HTTP_2;

      default -> null;
    };
  }
}
