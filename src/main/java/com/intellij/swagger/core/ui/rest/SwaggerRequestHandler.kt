/*
 * Answers local HTTP GET requests from the specification preview editor with the pages, scripts,
 * library files and custom resources that the preview needs. process rejects other methods, then
 * processRequest parses the URL with SwUrlParser, picks a resource provider from the preview type
 * and dispatches on the request type to a getter returning a SwaggerResult. Successful results are
 * streamed back through sendResponse. Failures are logged, rendered into an error view and sent
 * through sendError with a status derived from their ErrorType. Exceptions raised while processing
 * become an internal-server-error reply.
 */
package com.intellij.swagger.core.ui.rest

import com.intellij.openapi.diagnostic.Logger
import com.intellij.swagger.core.ErrorType
import com.intellij.swagger.core.SwaggerBundle
import com.intellij.swagger.core.SwaggerResource
import com.intellij.swagger.core.SwaggerResult
import com.intellij.swagger.core.SwaggerResult.Companion.failure
import com.intellij.swagger.core.SwaggerResult.Companion.success
import com.intellij.swagger.core.ui.SwPreviewType
import com.intellij.swagger.core.ui.rest.SwWebServerRequestType.CUSTOM_BUNDLED_RESOURCE
import com.intellij.swagger.core.ui.rest.SwWebServerRequestType.ERROR_PAGE_TEMPLATE
import com.intellij.swagger.core.ui.rest.SwWebServerRequestType.ERROR_SCRIPT
import com.intellij.swagger.core.ui.rest.SwWebServerRequestType.HTML_FILE
import com.intellij.swagger.core.ui.rest.SwWebServerRequestType.LIBRARY_RESOURCE
import com.intellij.swagger.core.ui.rest.SwWebServerRequestType.SPECIFICATION_FILE
import com.intellij.swagger.core.ui.rest.resource.AsyncapiResourceProvider
import com.intellij.swagger.core.ui.rest.resource.RedocResourceProvider
import com.intellij.swagger.core.ui.rest.resource.SwPreviewResourceProvider
import com.intellij.swagger.core.ui.rest.resource.SwaggerUiResourceProvider
import com.intellij.swagger.core.ui.rest.resource.generateErrorView
import com.intellij.swagger.core.ui.rest.resource.getErrorHandlingScript
import com.intellij.swagger.core.ui.rest.resource.getErrorHtml
import com.intellij.swagger.core.ui.rest.resource.getErrorHtmlTemplate
import com.intellij.swagger.core.ui.rest.resource.unknownResourceRequested
import com.intellij.swagger.core.ui.rest.resource.wrapVirtualFileResult
import io.netty.buffer.Unpooled
import io.netty.channel.Channel
import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.http.DefaultFullHttpResponse
import io.netty.handler.codec.http.DefaultHttpResponse
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpMethod
import io.netty.handler.codec.http.HttpRequest
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.HttpVersion.HTTP_1_1
import io.netty.handler.codec.http.QueryStringDecoder
import io.netty.handler.stream.ChunkedStream
import org.jetbrains.annotations.Nls
import org.jetbrains.ide.HttpRequestHandler
import org.jetbrains.io.addCommonHeaders
import org.jetbrains.io.send
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.util.Calendar
import java.util.Date
import kotlin.text.Charsets.UTF_8

/**
 * Created on first use, so no logger is looked up until something is logged.
 */
private val logger by lazy { Logger.getInstance(SwaggerRequestHandler::class.java) }
const val SPECIFICATION_KEY_QUERY_PARAMETER = "specificationKey"
const val PREVIEW_TYPE_QUERY_PARAMETER = "previewType"
const val RESOURCE_PATH_QUERY_PARAMETER = "resourcePath"

const val OPENAPI_PLUGIN_UNIQUE_ID_URL_SEGMENT = "__ij-openapi-plugin"
const val SPECIFICATION_FILE_URL_SEGMENT = "specification"
const val CUSTOM_BUNDLED_RESOURCE_URL_SEGMENT = "customResource"
const val HTML_PAGE_RESOURCE_URL_SEGMENT = "html"
const val LIBRARY_RESOURCE_URL_SEGMENT = "libraryResource"
const val ERROR_HANDLER_SCRIPT_RESOURCE_URL_SEGMENT = "errorHandler"
const val ERROR_HTML_PAGE_RESOURCE_URL_SEGMENT = "errorTemplate"
const val NAVIGATE_TO_FILE_URL_SEGMENT = "navigateToFile"
const val FILE_PATH_QUERY_PARAMETER = "path"
const val FILE_COLUMN_QUERY_PARAMETER = "column"
const val FILE_LINE_QUERY_PARAMETER = "line"

/**
 * Set to "true" only on templated error pages sent by sendError; the plain-text fallback does not
 * carry it.
 */
private const val IDE_ERROR_HEADER = "Show-Ide-Error"

/**
 * Serves the resources requested by the specification preview editor.
 */
class SwaggerRequestHandler : HttpRequestHandler() {

  /**
   * The parser built here has no decoder; process builds its own parser from the decoder the
   * server supplies.
   */
  override fun isSupported(request: FullHttpRequest): Boolean =
    SwUrlParser(request).isRequestFromPreviewEditor()

  override fun process(
    urlDecoder: QueryStringDecoder,
    request: FullHttpRequest,
    context: ChannelHandlerContext
  ): Boolean {
    // Only GET is served: any other method gets 405 with a localized message, and the request
    // still counts as handled.
    if (request.method() != HttpMethod.GET) {
      context.channel().sendError(
        HttpResponseStatus.METHOD_NOT_ALLOWED,
        request,
        SwaggerBundle.message("preview.error.only.get.method.is.supported")
      )
      return true
    }

    // Any exception from lookup or sending is logged by its toString only and answered with 500;
    // if sending that 500 also throws, the exception leaves process.
    runCatching { processRequest(SwUrlParser(request, urlDecoder), request, context.channel()) }.onFailure {
      logger.warn("Could not send response: $it")
      context.channel().sendError(
        HttpResponseStatus.INTERNAL_SERVER_ERROR,
        request,
        SwaggerBundle.message("preview.error.internal.server.error")
      )
    }
    // True is returned on success and on every failure path alike.
    return true
  }

  private fun processRequest(
    urlParser: SwUrlParser,
    request: FullHttpRequest,
    channel: Channel
  ) {
    // The preview type alone decides which provider supplies pages and scripts; without one the
    // reply is 400 and no resource lookup happens.
    val resourceProvider = when (urlParser.recognizePreviewType()) {
      SwPreviewType.REDOC -> RedocResourceProvider()
      SwPreviewType.SWAGGER_UI -> SwaggerUiResourceProvider()
      SwPreviewType.ASYNCAPI -> AsyncapiResourceProvider()
      null -> {
        channel.sendError(
          HttpResponseStatus.BAD_REQUEST,
          request,
          SwaggerBundle.message("preview.error.no.metadata.provided")
        )
        return
      }
    }
    // Each recognized request type maps to one getter; an unrecognized type becomes a
    // DOES_NOT_EXIST failure, which toStatus turns into 404.
    val result = when (urlParser.recognizeRequestType()) {
      SPECIFICATION_FILE -> getSpecification(urlParser, resourceProvider)
      LIBRARY_RESOURCE -> getLibraryResource(urlParser, resourceProvider)
      HTML_FILE -> getHtml(urlParser, resourceProvider)
      ERROR_SCRIPT -> getErrorHandlingScript(resourceProvider)
      ERROR_PAGE_TEMPLATE -> getErrorHtmlTemplate()
      CUSTOM_BUNDLED_RESOURCE -> getCustomBundledResource(urlParser, resourceProvider)
      null -> failure(
        ErrorType.DOES_NOT_EXIST,
        SwaggerBundle.message("preview.error.unknown.path", urlParser.presentableUrl),
        "Request was not processed because it has unrecognized type. " +
        "Request url: ${urlParser.presentableUrl}"
      )
    }
    // A failure carries a localized message for the error view and an internalMessage that only
    // reaches the log.
    if (result.isFailure) {
      val error = result.failureOrThrow
      logger.warn("Failed to retrieve resource: ${request.uri()}, error: ${error.internalMessage}")
      val resourceErrorView = generateErrorView(error)
      channel.sendError(error.type.toStatus(), request, resourceErrorView)
    } else {
      // Content-Length is taken from the stored byte array, so the body is sent exactly as held in
      // the resource.
      val resource = result.successOrThrow
      channel.sendResponse(
        request,
        ByteArrayInputStream(resource.resource),
        resource.contentType,
        resource.resource.size
      )
    }
  }

  /**
   * NOT_IN_WHITE_LIST shares 405 with NOT_ALLOWED, and UNABLE_TO_CONVERT and VALIDATION both give
   * 400. Because this when is an exhaustive expression, a new ErrorType constant must get a status
   * here before the code compiles.
   */
  private fun ErrorType.toStatus(): HttpResponseStatus = when (this) {
    ErrorType.DOES_NOT_EXIST -> HttpResponseStatus.NOT_FOUND
    ErrorType.NOT_ALLOWED, ErrorType.NOT_IN_WHITE_LIST -> HttpResponseStatus.METHOD_NOT_ALLOWED
    ErrorType.UNABLE_TO_CONVERT, ErrorType.VALIDATION -> HttpResponseStatus.BAD_REQUEST
    ErrorType.UNKNOWN -> HttpResponseStatus.INTERNAL_SERVER_ERROR
  }

  private fun Channel.sendError(
    errorStatus: HttpResponseStatus,
    request: FullHttpRequest,
    @Nls error: String
  ) {
    // The message is first wrapped into the HTML error page; if that fails, the raw message is
    // sent as a full response whose body is its UTF-8 bytes, with no content type set here.
    val prettyCustomErrorPage = getErrorHtml(error)
    if (prettyCustomErrorPage.isFailure) {
      // Plain-text fallback when the error page template is unavailable
      val response = DefaultFullHttpResponse(
        HTTP_1_1, errorStatus, Unpooled.copiedBuffer(error.toByteArray(UTF_8))
      )
      response.send(this, request)
    } else {
      // The templated page keeps the caller's status, for example 404, and adds the IDE error
      // header.
      val resource = prettyCustomErrorPage.successOrThrow
      sendResponse(
        request,
        ByteArrayInputStream(resource.resource),
        resource.contentType,
        resource.resource.size,
        errorStatus,
        mapOf(IDE_ERROR_HEADER to "true")
      )
    }
  }

  private fun Channel.sendResponse(
    request: HttpRequest,
    inputStream: InputStream,
    contentType: String,
    contentLength: Int,
    status: HttpResponseStatus = HttpResponseStatus.OK,
    headers: Map<String, String> = emptyMap()
  ) {
    // use closes the stream once sending returns. Caller headers are set before the fixed ones, so
    // a caller header with the same name as Content-Type, Content-Length, Cache-Control or
    // Last-Modified is overwritten.
    inputStream.use { ins ->
      val response = DefaultHttpResponse(HTTP_1_1, status)
      headers.forEach { (name, value) ->
        response.headers()
          .set(name, value)
      }
      response.headers()
        .set(HttpHeaderNames.CONTENT_TYPE, "$contentType; charset=${UTF_8.name()}")
      response.headers()
        .set(HttpHeaderNames.CONTENT_LENGTH, contentLength)
      response.headers()
        .set(HttpHeaderNames.CACHE_CONTROL, "private, must-revalidate")
      // Last-Modified is the moment of sending, so every reply looks freshly modified. Together
      // with must-revalidate, this leads the browser to check again rather than reuse a copy.
      response.headers()
        .set(HttpHeaderNames.LAST_MODIFIED, Date(Calendar.getInstance().timeInMillis))
      response.addCommonHeaders()
      write(response)
      write(ChunkedStream(ins))
      response.send(this, request)
    }
  }

  /**
   * Delegates entirely to the provider, which reads whatever it needs from the parser.
   */
  private fun getCustomBundledResource(
    urlParser: SwUrlParser,
    resourceProvider: SwPreviewResourceProvider
  ): SwaggerResult<SwaggerResource> =
    resourceProvider.getDynamicResource(urlParser)

  private fun getLibraryResource(
    urlParser: SwUrlParser,
    resourceProvider: SwPreviewResourceProvider
  ): SwaggerResult<SwaggerResource> {
    // A missing resourcePath ends the request as an unknown-resource failure before the provider
    // is consulted. Otherwise the provider's file result is converted by wrapVirtualFileResult.
    val path = urlParser.recognizeResourcePath()
               ?: return unknownResourceRequested(urlParser.presentableUrl, "Failed to recognize resourcePath")

    return wrapVirtualFileResult(resourceProvider.getLibraryResource(path))
  }

  private fun getHtml(urlParser: SwUrlParser, resourceProvider: SwPreviewResourceProvider): SwaggerResult<SwaggerResource> {
    // When the parser finds no specification id, the result is DOES_NOT_EXIST, which reaches the
    // client as 404 with the unknown-path message.
    val specificationId = urlParser.recognizeSpecificationId()
    if (specificationId == null) {
      return failure(
        ErrorType.DOES_NOT_EXIST,
        SwaggerBundle.message("preview.error.unknown.path", urlParser.presentableUrl),
        "Unknown specification key was provided: ${urlParser.presentableUrl}"
      )
    }

    // Only the id's uuid goes to the provider. A provider failure is wrapped again unchanged, so
    // its type and messages reach the error view.
    val htmlResult = resourceProvider.getMainHtmlPage(specificationId.uuid)
    if (htmlResult.isFailure) {
      return SwaggerResult.failure(htmlResult.failureOrThrow)
    }

    val html = htmlResult.successOrThrow
    // The HTML is encoded as UTF-8, which matches the charset that sendResponse declares in
    // Content-Type.
    return success(
      SwaggerResource(
        resource = html.toByteArray(UTF_8),
        contentType = "text/html"
      )
    )
  }
}
