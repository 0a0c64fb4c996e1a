/*
 * Suspend check that verifies the current token through the gateway client's auth API and reports
 * whether it is still valid after the given timestamp.
 */
package com.intellij.ml.llm.core.grazieAPI

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.utils.mpp.time.Timestamp
import kotlinx.coroutines.CoroutineScope

internal class GrazieTokenRefresherRefreshTokenVerifyResultClosure1x1(
  private val grazieClient: SuspendableAPIGatewayClient,
  private val nextDay: Timestamp,
) : suspend (CoroutineScope) -> Boolean {
  override suspend fun invoke(scope: CoroutineScope): Boolean {
    val verifyResult = grazieClient.auth().verify()
    // A null verify result yields false, the same as a time not after nextDay.
    return verifyResult?.after(nextDay) ?: false
  }
}
