/*
 * Zero-argument function object whose invoke does nothing and returns Unit.
 */
package com.intellij.docker.agent.devcontainers.feautures

internal object DevcontainerFeaturesSetupFeaturesFullySpecifiedModelClosure: Function0<Unit> {
  override fun invoke() {
  }
}
