/*
 * Callback that receives a Vitest run configuration together with the coverage settings received
 * for it.
 */
package com.intellij.javascript.testing.vitest.coverage

import com.intellij.javascript.testing.vitest.VitestRunConfiguration

interface VitestCoverageConfigListener {
  fun onVitestConfigReceived(configuration: VitestRunConfiguration, vitestCoverageConfig: VitestCoverageConfig)
}
