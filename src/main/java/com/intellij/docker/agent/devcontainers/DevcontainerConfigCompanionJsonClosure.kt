/*
 * Sets up a kotlinx JsonBuilder so decoding skips keys the model does not declare.
 */
package com.intellij.docker.agent.devcontainers

import kotlinx.serialization.json.JsonBuilder

internal object DevcontainerConfigCompanionJsonClosure: Function1<JsonBuilder, Unit> {
  override fun invoke(jsonBuilder: JsonBuilder) {
    jsonBuilder.ignoreUnknownKeys = true
  }
}
