/*
 * Chooses the icon and the structure-view text for a request. `provideIcon` maps the four common
 * methods and the three request-kind constants to prebuilt badges. Any other method string gets a
 * grey badge, cached so each label is generated only once. `provideStructureText` prefers the
 * declared name, then the path, then the host, then a localized placeholder.
 */
package com.intellij.httpClient.http.request.structure

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.getDeclaredName
import com.intellij.httpClient.http.request.psi.HttpRequest
import java.util.concurrent.ConcurrentHashMap
import javax.swing.Icon

const val GRAPHQL_METHOD: String = "GRAPHQL"
const val GRPC_METHOD: String = "GRPC"
const val WEBSOCKET_METHOD: String = "WEBSOCKET"

private val greyIcons = ConcurrentHashMap<String, Icon>()

/**
 * Matching is case-sensitive, so a method written as "get" falls through to a grey badge.
 */
fun provideIcon(request: HttpRequest): Icon =
  when (request.httpMethod) {
    "GET" -> HttpMethodIcons.GET_ICON
    "POST" -> HttpMethodIcons.POST_ICON
    "DELETE" -> HttpMethodIcons.DELETE_ICON
    "PUT" -> HttpMethodIcons.PUT_ICON
    GRAPHQL_METHOD -> HttpMethodIcons.GRAPHQL_ICON
    GRPC_METHOD -> HttpMethodIcons.GRPC_ICON
    WEBSOCKET_METHOD -> HttpMethodIcons.WEBSOCKET_ICON
    else -> greyIcons.computeIfAbsent(request.httpMethod) { generateGreyIcon(it) }
  }

/**
 * For example, an unnamed request with path "users" gives "/users". With a null or empty path and
 * host "example.com", it gives "example.com". With neither a path nor a host, it gives the
 * placeholder message.
 */
fun provideStructureText(originalHost: String?, path: String?, request: HttpRequest): String = request.getDeclaredName()
                                                                                               ?: if (path.isNullOrEmpty()) originalHost
                                                                                                                            ?: RestClientBundle.message(
                                                                                                 "http.client.structure.request.host.undefined")
                                                                                               else "/$path"
