/*
 * Sends an HTTP request with Apache HttpClient and turns the reply into a response body. execute
 * makes a fresh cookie store for each run, calls executeInner, passes cookies on when the request
 * config saves them, and clears any registered credentials in a finally block. executeInner runs
 * the processors and builds the URI, cookies, headers, entity, timeouts, SSL context and
 * credentials before sending. readBody then picks an empty, streamed, whole-text or binary body.
 * Each path closes the response and client either at once, when the stream's Disposable is
 * disposed, or through the callback handed to the binary reader.
 */
package com.intellij.httpClient.execution.impl

import com.intellij.httpClient.converters.RequestBuilder
import com.intellij.httpClient.execution.HttpClientConnectionManagerFactory
import com.intellij.httpClient.execution.HttpClientIdeSettings
import com.intellij.httpClient.execution.HttpClientResponseProperty
import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.execution.RestClientRequestProcessor
import com.intellij.httpClient.execution.RestClientResponse
import com.intellij.httpClient.execution.RestClientResponseImpl
import com.intellij.httpClient.execution.auth.HttpClientAuthConfigurationManager
import com.intellij.httpClient.execution.auth.HttpRequestAuthCredentials
import com.intellij.httpClient.execution.common.CommonClientBodyFileHint
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.execution.common.RequestHandler
import com.intellij.httpClient.execution.common.RunContext
import com.intellij.httpClient.execution.impl.apache.ApacheHttpClientResponse
import com.intellij.httpClient.execution.ssl.HttpRequestSslConfigurationException
import com.intellij.httpClient.execution.ssl.MySSLContextBuilder
import com.intellij.httpClient.execution.ssl.SslConfiguration
import com.intellij.httpClient.http.request.run.HttpRequestExecutionHelperService
import com.intellij.openapi.Disposable
import com.intellij.openapi.fileTypes.FileType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import org.apache.http.HttpEntity
import org.apache.http.HttpRequest
import org.apache.http.HttpRequestInterceptor
import org.apache.http.HttpResponse
import org.apache.http.HttpVersion
import org.apache.http.auth.AuthScope
import org.apache.http.auth.UsernamePasswordCredentials
import org.apache.http.client.CookieStore
import org.apache.http.client.config.RequestConfig
import org.apache.http.client.methods.CloseableHttpResponse
import org.apache.http.client.methods.RequestBuilder as ApacheRequestBuilder
import org.apache.http.client.protocol.HttpClientContext
import org.apache.http.client.utils.URIBuilder
import org.apache.http.entity.ContentType
import org.apache.http.entity.FileEntity
import org.apache.http.entity.InputStreamEntity
import org.apache.http.entity.StringEntity
import org.apache.http.entity.mime.MultipartEntityBuilder
import org.apache.http.impl.client.BasicCredentialsProvider
import org.apache.http.impl.client.CloseableHttpClient
import org.apache.http.impl.client.HttpClients
import org.apache.http.impl.cookie.BasicClientCookie
import org.apache.http.ssl.SSLContexts
import org.apache.http.util.EntityUtils
import java.io.SequenceInputStream
import java.net.URI
import java.nio.charset.Charset
import java.util.Collections
import javax.net.ssl.SSLContext

/**
 * Sends HTTP requests with Apache HttpClient and reads their responses: text bodies whole, event
 * streams as they come, anything else into a temporary file.
 */
open class HttpRequestHandler : RequestHandler<RestClientRequest> {

  /**
   * Cookies that the run adds to this store reach the listener only when saving is enabled. The
   * finally block removes and clears the credentials provider that executeInner may have
   * registered, even when sending throws.
   */
  override fun execute(request: RestClientRequest, runContext: RunContext): RestClientResponse {
    val cookieStore = org.apache.http.impl.client.BasicCookieStore()
    try {
      val response = executeInner(request, cookieStore, emptyArray(), runContext, runContext.requestExecutionScope)
      if (request.config.isSaveCookies) {
        runContext.listener.onSetCookies(cookieStore.cookies)
      }
      return response
    }
    finally {
      HttpClientAuthConfigurationManager.cleanUp(request)
    }
  }

  companion object {
    private const val COOKIE_HEADER = "Cookie"

    /**
     * Sends [request] and returns its response; the body of a text response is read before this
     * returns, streamed and binary bodies are read in [responseScope].
     */
    @JvmStatic
    @Throws(Exception::class)
    fun executeInner(
      request: RestClientRequest,
      cookieStore: CookieStore,
      processors: Array<out RestClientRequestProcessor>,
      runContext: RunContext?,
      responseScope: CoroutineScope,
    ): RestClientResponse {
      // Processors run before anything is read from the request, so the URI, headers and body
      // below are built from whatever they leave behind.
      for (processor in processors) {
        processor.preProcessRequest(request)
      }

      // The URI is built before the cookies are added because cookies with no domain take this
      // URI's host.
      val uri = buildUri(request)
      val helperService = HttpRequestExecutionHelperService.getInstance()
      addBiscuits(request, uri, cookieStore)

      val apacheRequest = ApacheRequestBuilder.create(request.httpMethod).setUri(uri)
      when (request.protocol) {
        // Only HTTP_10 selects version 1.0; HTTP/2 and an unset protocol are both sent as
        // HTTP/1.1.
        RequestBuilder.HttpProtocol.HTTP_10 -> apacheRequest.setVersion(HttpVersion.HTTP_1_0)
        RequestBuilder.HttpProtocol.HTTP_11, RequestBuilder.HttpProtocol.HTTP_2, null -> apacheRequest.setVersion(HttpVersion.HTTP_1_1)
      }
      // addHeader keeps repeated names as separate headers instead of replacing earlier ones.
      for (header in request.headers) {
        apacheRequest.addHeader(header.key, header.value)
      }
      createEntity(request)?.let { apacheRequest.entity = it }

      // Timeouts come from the helper service when it gives one, else from the IDE setting, and
      // the socket timeout falls back to the connect timeout. For example, with no service and a
      // 5000 ms setting, both timeouts are 5000 ms.
      val timeout = helperService?.connectionTimeout ?: HttpClientIdeSettings.connectionTimeout
      val socketTimeout = helperService?.socketTimeout ?: timeout
      val requestConfig = RequestConfig.custom()
        .setConnectTimeout(timeout)
        .setSocketTimeout(socketTimeout)
        .setRedirectsEnabled(request.config.isFollowRedirects)
        .build()

      // The redirect strategy and the interceptor fill these lists while client.execute runs, and
      // they are read once it returns; the synchronized wrappers guard that shared access.
      val redirects = Collections.synchronizedList(mutableListOf<URI>())
      val sentHeaders = Collections.synchronizedList(mutableListOf<RestClientRequest.KeyValuePair>())
      // Only the first proxy the service offers for this URI is used; null is passed on when there
      // is no service or no proxy.
      val proxy = helperService?.getProxy(uri)?.firstOrNull()
      val clientBuilder = HttpClients.custom()
        .setConnectionManager(HttpClientConnectionManagerFactory.getConnectionManager(uri, proxy, createSslContext(request, helperService)))
        .setDefaultCookieStore(cookieStore)
        .setDefaultRequestConfig(requestConfig)
        .setRedirectStrategy(HttpRequestCollectingRedirectStrategy(redirects))
        .addInterceptorLast(HttpRequestInterceptor { sent: HttpRequest, _ ->
          // The last request of a redirect chain is the one whose headers are reported.
          sentHeaders.clear()
          sent.allHeaders.mapTo(sentHeaders) { RestClientRequest.KeyValuePair(it.name, it.value) }
        })
      // The provider is registered under the request so that cleanUp in execute can clear it after
      // the run. Without username and password credentials nothing is registered, and the client
      // keeps its default provider.
      createCredentialsProvider(request)?.let {
        HttpClientAuthConfigurationManager.register(request, it)
        clientBuilder.setDefaultCredentialsProvider(it)
      }
      val client = clientBuilder.build()

      val context = HttpClientContext.create()
      // The context uses the same store as the client, so cookies set by responses land where
      // execute reads them afterwards.
      context.cookieStore = cookieStore
      val apacheResponse: CloseableHttpResponse
      // If sending throws, the client is closed here because no response exists yet to close it
      // with. On success the client stays open, and readBody closes it together with the response.
      try {
        apacheResponse = client.execute(apacheRequest.build(), context)
      }
      catch (e: Exception) {
        client.close()
        throw e
      }
      // The request gets a copy, so it does not share the synchronized list the interceptor wrote.
      request.setActualSentHeaders(ArrayList(sentHeaders))

      val body = readBody(apacheResponse, client, responseScope, runContext)
      val response = RestClientResponseImpl.createFromBody(apacheResponse, body)
      // The property is set only when at least one redirect was followed, so a response without
      // redirects has no RedirectionPath.
      if (redirects.isNotEmpty()) {
        response.set(HttpClientResponseProperty.RedirectionPath, redirects.toList())
      }
      return response
    }

    /**
     * Cookies written as Cookie headers are sent through the cookie store instead, like those of
     * the cookie jar; the headers themselves are dropped.
     */
    @JvmStatic
    fun convertCookieHeadersToBiscuits(request: RestClientRequest) {
      // Header names are matched ignoring case. Each value is split on semicolons: a pair's name
      // is the trimmed text before its first equals sign, and its value is the trimmed rest, or
      // empty when there is no equals sign. For example, "a=1; b; =x" yields a=1 and b with an
      // empty value, while "=x" is skipped because its name is empty.
      val cookieHeaders = request.headers.filter { COOKIE_HEADER.equals(it.key, ignoreCase = true) }
      for (header in cookieHeaders) {
        for (pair in header.value.orEmpty().split(';')) {
          val name = pair.substringBefore('=').trim()
          if (name.isEmpty()) continue
          val value = if (pair.contains('=')) pair.substringAfter('=').trim() else ""
          request.biscuits.add(BasicClientCookie(name, value))
        }
      }
      // Every matched header is removed after parsing, so no Cookie header of any casing is sent
      // as a header.
      request.headers.removeAll(cookieHeaders)
    }

    /**
     * Drops the byte order mark a body may start with, which the charset decoder keeps as text.
     */
    @JvmStatic
    fun cleanBody(text: String, charset: Charset, mimeType: String): String =
      text.removePrefix("\uFEFF")

    /**
     * When parameters are enabled, they are appended to any query the URL already has rather than
     * replacing it, and URIBuilder encodes them on build.
     */
    private fun buildUri(request: RestClientRequest): URI {
      // URI.create keeps the parse error as the cause, where the run's error listener looks for it
      val builder = URIBuilder(URI.create(request.url))
      if (request.parametersEnabled) {
        for (parameter in request.parameters) {
          builder.addParameter(parameter.key, parameter.value)
        }
      }
      return builder.build()
    }

    /**
     * Cookies that are not BasicClientCookie are copied by name and value only. A cookie without a
     * domain gets the request host, and one without a path gets "/", so the store sends it to this
     * host for every path.
     */
    private fun addBiscuits(request: RestClientRequest, uri: URI, cookieStore: CookieStore) {
      for (biscuit in request.biscuits) {
        val cookie = biscuit as? BasicClientCookie ?: BasicClientCookie(biscuit.name, biscuit.value)
        if (cookie.domain == null) cookie.domain = uri.host
        if (cookie.path == null) cookie.path = "/"
        cookieStore.addCookie(cookie)
      }
    }

    /**
     * The first Content-Type header wins. A missing or unparseable value gives null, and callers
     * then use their own default type.
     */
    private fun contentTypeOf(request: RestClientRequest): ContentType? {
      val header = request.headers.firstOrNull { "Content-Type".equals(it.key, ignoreCase = true) }?.value ?: return null
      return runCatching { ContentType.parse(header) }.getOrNull()
    }

    /**
     * The kinds are checked in order: multipart form parts, then files, then text. The first whose
     * flag is set and whose data is present wins, and null means the request has no body.
     */
    private fun createEntity(request: RestClientRequest): HttpEntity? {
      val contentType = contentTypeOf(request)
      return when {
        request.isFileUpload && request.formBodyPart.isNotEmpty() -> {
          val builder = MultipartEntityBuilder.create()
          request.multipartBoundary?.let { builder.setBoundary(it) }
          contentType?.let { builder.setContentType(it) }
          for (part in request.formBodyPart) {
            builder.addPart(part.toBodyPart())
          }
          builder.build()
        }
        request.haveFileToSend && !request.filesToSend.isNullOrEmpty() -> {
          val files = request.getFiles()
          // A single file is sent from disk as it is. Several files are chained into one stream
          // whose declared length is the sum of their sizes; for example, files of 10 and 20 bytes
          // give a length of 30.
          if (files.size == 1) {
            FileEntity(files[0], contentType ?: ContentType.DEFAULT_BINARY)
          }
          else {
            val stream = SequenceInputStream(Collections.enumeration(files.map { it.inputStream() }))
            InputStreamEntity(stream, files.sumOf { it.length() }, contentType ?: ContentType.DEFAULT_BINARY)
          }
        }
        request.haveTextToSend && request.textToSend != null -> {
          // Text without a Content-Type goes out as text/plain, and a type without a charset gets
          // the one guessCharset picks for its MIME type.
          val type = contentType ?: ContentType.TEXT_PLAIN
          StringEntity(request.textToSend, type.withCharset(type.charset ?: guessCharset(type.mimeType)))
        }
        else -> null
      }
    }

    /**
     * Configured SSL builds a context from its key material, and an error setting throws. A
     * not-yet-configured setting is loaded while blocking the calling thread, stored back on the
     * request, and the method then runs again on it. With no setting, the service's default
     * context is used, or the system default when there is no service.
     */
    private fun createSslContext(request: RestClientRequest, helperService: HttpRequestExecutionHelperService?): SSLContext {
      return when (val configuration = request.sslConfiguration) {
        is SslConfiguration.Configured -> {
          val builder = MySSLContextBuilder(configuration.isInsecure)
          configuration.loadKeyMaterial(builder)
          builder.build()
        }
        is SslConfiguration.NotYetConfigured -> {
          val configured = runBlocking { configuration.toConfigured() }
          request.sslConfiguration = configured
          createSslContext(request, helperService)
        }
        is SslConfiguration.Error -> throw HttpRequestSslConfigurationException(configuration.message)
        null -> helperService?.defaultSSLContext ?: SSLContexts.createSystemDefault()
      }
    }

    /**
     * Only username and password credentials produce a provider; Empty and any other kind give
     * null. The scope matches every host, port and realm, limited to the auth data's scheme, and a
     * null scheme matches any scheme.
     */
    private fun createCredentialsProvider(request: RestClientRequest): BasicCredentialsProvider? {
      val authData = request.authData
      val credentials = authData?.authCredentials
      if (authData == null || credentials !is HttpRequestAuthCredentials.UsernamePassword) return null
      val provider = BasicCredentialsProvider()
      provider.setCredentials(
        AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT, AuthScope.ANY_REALM, authData.scope.schemeName),
        UsernamePasswordCredentials(credentials.userName, credentials.password)
      )
      return provider
    }

    /**
     * Picks how the body is read from the response's content type and headers. Whichever branch is
     * taken, it hands over or performs the closing of both the response and the client.
     */
    private fun readBody(
      response: CloseableHttpResponse,
      client: CloseableHttpClient,
      responseScope: CoroutineScope,
      runContext: RunContext?,
    ): CommonClientResponseBody {
      val entity = response.entity
      // With no entity there is nothing to read, so the response and client are closed at once.
      if (entity == null) {
        response.close()
        client.close()
        return CommonClientResponseBody.Empty()
      }
      val clientResponse = ApacheHttpClientResponse(response)
      val contentType = clientResponse.contentType
      val fileHint = createFileHint(contentType, parseFileNameHint(clientResponse.getHeader("Content-Disposition")))
      return when {
        // Event streams and possibly endless bodies are checked before plain text so that they are
        // never read whole. Their connection stays open until this Disposable is disposed.
        isTextStream(contentType.mimeType) || isPossiblyInfinite(clientResponse, contentType.mimeType) -> {
          val connection = Disposable {
            response.close()
            client.close()
          }
          readUnboundedStream(responseScope, entity.content, contentType, fileHint, connection)
        }
        isTextContentType(contentType) -> {
          try {
            // The whole body is read, decoded with the declared charset or a guessed one, and its
            // length is the raw byte count rather than the decoded string length. The finally
            // block closes the connection even when reading fails.
            val bytes = EntityUtils.toByteArray(entity)
            val charset = contentType.charset ?: guessCharset(contentType.mimeType)
            CommonClientResponseBody.Text(cleanBody(String(bytes, charset), charset, contentType.mimeType), fileHint, bytes.size)
          }
          finally {
            response.close()
            client.close()
          }
        }
        else -> {
          // Binary content is read in the response scope, and this callback closes the response
          // and client. The descriptor carries the deferred content and the download progress.
          val descriptor = responseScope.readBinaryBody(entity.content) {
            response.close()
            client.close()
          }
          CommonClientResponseBody.Binary(descriptor, fileHint)
        }
      }
    }

    /**
     * The extension comes from the Content-Disposition hint when that gives one, otherwise from
     * the MIME type. A full name without a dot, such as "report", gives no extension, so the MIME
     * type decides; "data.tar.gz" gives "gz". The file type is looked up each time it is asked for
     * and is null without the helper service. A file name is only hinted for a full file name.
     */
    private fun createFileHint(contentType: HttpClientContentType, nameHint: HttpRequestResponseFileNameHint?): CommonClientBodyFileHint {
      val extension = when (nameHint) {
        is HttpRequestResponseFileNameHint.FullFileName -> nameHint.fileName.substringAfterLast('.', "").ifEmpty { null }
        is HttpRequestResponseFileNameHint.FileExtension -> nameHint.extension
        null -> null
      } ?: suggestExtensionByMimeType(contentType.mimeType)
      return object : CommonClientBodyFileHint {
        override fun getFileTypeHint(): FileType? =
          extension?.let { HttpRequestExecutionHelperService.getInstance()?.suggestFileType(it) }

        override fun getFileExtensionHint(): String? = extension

        override fun getFileNameHint(): String? = (nameHint as? HttpRequestResponseFileNameHint.FullFileName)?.fileName
      }
    }
  }
}
