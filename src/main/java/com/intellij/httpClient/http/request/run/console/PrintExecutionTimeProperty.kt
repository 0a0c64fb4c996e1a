/*
 * Exposes a response's executionTime as a read-write property, with both get and set going
 * straight to the wrapped response.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.httpClient.execution.common.CommonClientResponse

private class PrintExecutionTimeProperty(private val receiver: CommonClientResponse) {
  var executionTime: Long?
    get() = receiver.executionTime
    set(value) {
      receiver.executionTime = value
    }
}
