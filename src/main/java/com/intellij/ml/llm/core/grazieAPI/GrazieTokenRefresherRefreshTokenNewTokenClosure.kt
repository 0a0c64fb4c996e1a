/*
 * Suspend function object, taking a coroutine scope, that asks the gateway client's auth API to
 * refresh and returns the new token or null.
 */
package com.intellij.ml.llm.core.grazieAPI

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import kotlinx.coroutines.CoroutineScope

internal class GrazieTokenRefresherRefreshTokenNewTokenClosure(
  private val grazieClient: SuspendableAPIGatewayClient,
) : suspend (CoroutineScope) -> String? {
  override suspend fun invoke(scope: CoroutineScope): String? {
    return grazieClient.auth().refresh()
  }
}
