/*
 * Typed keys for values attached to a client response; RedirectionPath is a key whose value is a
 * list of URIs.
 */
package com.intellij.httpClient.execution

import com.intellij.httpClient.execution.common.CommonClientResponseProperty
import java.net.URI

interface HttpClientResponseProperty<T : Any> : CommonClientResponseProperty<T> {
  object RedirectionPath : CommonClientResponseProperty<List<URI>>
}
