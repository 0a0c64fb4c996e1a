/*
 * Jackson type token used to deserialize a response body into an ErrorResponse.
 */
package com.intellij.httpClient.http.request.authentication.oauth2

import com.fasterxml.jackson.core.type.TypeReference

internal class HttpClientOAuth2HandlerAcquireTokenFromEndpointInlinedReadValueClosure2 : TypeReference<ErrorResponse>()
