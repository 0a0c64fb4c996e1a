/*
 * Background loop that keeps refreshing the token while the refresher reports it is authenticated,
 * waiting a random whole number of hours before each attempt.
 */
package com.intellij.ml.llm.core.grazieAPI

import kotlin.random.Random
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class GrazieTokenRefresherStartOrInvalidateAuthRefresherClosure1x1(
  private val refresher: GrazieTokenRefresher,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // Refresh the token every 2 to 3 hours while authenticated
    while (refresher.isAuthenticated()) {
      // The upper bound of nextInt is exclusive, so each wait is 2 or 3 hours.
      delay(Random.nextInt(2, 4).toDuration(DurationUnit.HOURS))
      try {
        refresher.refreshToken()
      }
      catch (t: Throwable) {
        GrazieTokenRefresher.logger.warn("Could not refresh token", t)
      }
    }
  }
}
