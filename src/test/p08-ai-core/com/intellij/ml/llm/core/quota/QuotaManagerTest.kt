/*
 * Checks that, with no licence initialised, ten counted requests leave the quota state Unknown.
 * The manager therefore reports too little quota, and inline completion is not ready.
 */
package com.intellij.ml.llm.core.quota

import com.intellij.ml.llm.completion.inline.requests.CompletionRequestExecutorService
import host.Launcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class QuotaManagerTest {
  @Test
  fun `behind the licence check the tenth request's quota refresh asks nothing and inline completion stays unready`(@TempDir folder: Path) {
    Launcher.run(arrayOf(folder.toString())) {}
    val quotaManager = QuotaManager.getInstance()
    runBlocking {
      repeat(10) { quotaManager.incrementRequestsNumberAndCheckQuotaWhenRequired() }
      // Gives any refresh started in the background time to finish before the state is read.
      delay(800)
    }
    assertEquals(QuotaState.Unknown, quotaManager.quotaState.value)
    assertFalse(quotaManager.hasEnoughQuota())
    assertFalse(CompletionRequestExecutorService.isReadyToUse())
  }
}
