/*
 * Plugs GraphQL requests into the HTTP client's execution framework. It claims requests whose
 * method is GRAPHQL and whose scheme is http, https, ws or wss, but only outside debug mode. The
 * converter turns the request PSI into a REST-backed or a WebSocket-backed GraphQL request, chosen
 * by the URL prefix. The handler later dispatches on that same subtype, delegating to the plain
 * HTTP handler or to the WebSocket handler plus a response adjustment, so converter and handler
 * must agree on the subtypes they produce and accept.
 */
package com.intellij.httpClient.executor.graphql

import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.RequestContext
import com.intellij.httpClient.execution.common.RequestConverter
import com.intellij.httpClient.execution.common.RequestExecutionSupport
import com.intellij.httpClient.execution.common.RequestHandler
import com.intellij.httpClient.execution.common.RunContext
import com.intellij.httpClient.execution.impl.HttpRequestConverter
import com.intellij.httpClient.execution.impl.HttpRequestHandler
import com.intellij.httpClient.executor.graphql.request.GraphQLClientRequest
import com.intellij.httpClient.executor.graphql.request.GraphQLOverWsClientRequest
import com.intellij.httpClient.executor.graphql.request.GraphQLRestClientRequest
import com.intellij.httpClient.executor.websocket.WebSocketClientRequestRequestHandler
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpRequestValidationException
import com.intellij.psi.SmartPsiElementPointer

class GraphQLClientRequestExecutionSupport : RequestExecutionSupport<GraphQLClientRequest> {
    override fun supportedMethods(): Collection<String> {
        return listOf(GRAPH_QL_METHOD)
    }

    /**
     * Debug runs are rejected, so GraphQL requests are never accepted there; the scheme is
     * compared in its bare form, e.g. "wss", without the "://" suffix.
     */
    override fun canProcess(requestContext: RequestContext): Boolean {
        return !requestContext.debugMode
               && requestContext.method == GRAPH_QL_METHOD
               && requestContext.scheme in SCHEMES
    }

    override fun getRequestHandler(): RequestHandler<GraphQLClientRequest> {
        return object : RequestHandler<GraphQLClientRequest> {
            /**
             * Neither subtype needs any setup before execution, so this is left empty.
             */
            override fun prepareExecutionEnvironment(request: GraphQLClientRequest, runContext: RunContext) {
            }

            /**
             * For REST the HTTP handler's response is returned unchanged; for WebSocket the raw
             * response is passed through modifyResponse before being returned.
             */
            override fun execute(request: GraphQLClientRequest, runContext: RunContext): CommonClientResponse {
                return when (request) {
                    is GraphQLRestClientRequest -> {
                        return HttpRequestHandler().execute(request.delegate, runContext)
                    }
                    is GraphQLOverWsClientRequest -> {
                        // The handler is kept in a local because modifyResponse needs the same
                        // instance that produced the response.
                        val handler = WebSocketClientRequestRequestHandler()
                        val response = handler.execute(request.delegate, runContext)
                        GraphQLOverWsClientRequest.modifyResponse(request, response, handler, runContext)
                    }
                    else -> throw IllegalStateException("Check all inheritors of GraphQLClientRequest and update `when` block")
                }
            }
        }
    }

    override fun getRequestConverter(): RequestConverter<GraphQLClientRequest> {
        return object : RequestConverter<GraphQLClientRequest>() {
            override fun getRequestType(): Class<GraphQLClientRequest> {
                return GraphQLClientRequest::class.java
            }

            @Throws(HttpRequestValidationException::class)
            override fun psiToCommonRequest(
                requestPsiPointer: SmartPsiElementPointer<HttpRequest>,
                substitutor: HttpRequestVariableSubstitutor
            ): GraphQLClientRequest {
                // If the PSI element behind the pointer is gone, a validation error is raised
                // instead of a null dereference.
                val request = requestPsiPointer.element ?: throw HttpRequestValidationException("")
                val url = request.getHttpUrl(substitutor)
                if (HTTP_SCHEMES.any { url != null && url.startsWith(it) }) {
                    // The existing REST conversion is reused whole, then wrapped so the handler
                    // can recognise the result by its type.
                    val restRequest: RestClientRequest = HttpRequestConverter().psiToCommonRequest(requestPsiPointer, substitutor)
                    return GraphQLRestClientRequest(restRequest)
                } else if (WS_SCHEMES.any { url != null && url.startsWith(it) }) {
                    return GraphQLOverWsClientRequest.create(request, substitutor)
                } else {
                    // The error reports the scheme as written in the request target, with an
                    // empty-string fallback when the target or scheme is absent.
                    val scheme = request.requestTarget?.scheme?.text ?: ""
                    throw HttpRequestValidationException(scheme)
                }
            }

            override fun toExternalFormInner(request: GraphQLClientRequest, fileName: String?): String {
                return ""
            }
        }
    }

    /**
     * A scheme is always required, and supportedSchemes exposes the same bare list that canProcess
     * checks.
     */
    override val needsScheme: Boolean
        get() = true
    override val supportedSchemes: List<String>
        get() = SCHEMES

    companion object {
        const val GRAPH_QL_METHOD: String = "GRAPHQL"
        /**
         * HTTP_SCHEMES and WS_SCHEMES include "://" because they are matched with startsWith
         * against full URLs, while SCHEMES holds bare names matched against RequestContext.scheme.
         */
        internal val HTTP_SCHEMES: List<String> = listOf("http://", "https://")
        internal val WS_SCHEMES: List<String> = listOf("ws://", "wss://")
        private val SCHEMES = listOf("http", "https", "ws", "wss")
    }
}
