/*
 * Takes the connection timeout from the idea.connection.timeout system property; if it is absent
 * or -1, the default is five minutes, 300000 ms.
 */
package com.intellij.httpClient.execution

import com.intellij.util.SystemProperties
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmField

internal object HttpClientIdeSettings {
  @JvmField
  val connectionTimeout = SystemProperties.getIntProperty("idea.connection.timeout", -1).takeIf { it != -1 }
                          ?: TimeUnit.MINUTES.toMillis(5).toInt()
}
