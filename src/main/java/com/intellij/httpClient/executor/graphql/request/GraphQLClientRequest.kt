package com.intellij.httpClient.executor.graphql.request

import com.intellij.httpClient.execution.common.CommonClientRequest

/**
 * A GRAPHQL request: sent as a POST over HTTP(S) ([GraphQLRestClientRequest]) or as a subscription
 * over a WebSocket ([GraphQLOverWsClientRequest]).
 */
interface GraphQLClientRequest : CommonClientRequest
