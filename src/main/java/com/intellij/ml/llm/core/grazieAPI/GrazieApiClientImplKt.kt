/*
 * Holds the shared settings for reaching the service: endpoint, product name and version, the
 * prompt-logging flag and one lazily built HTTP client.
 */
package com.intellij.ml.llm.core.grazieAPI

import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.ktor.GrazieKtorHTTPClient
import ai.grazie.utils.http.JsonKtorHTTPClient
import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.application.ApplicationNamesInfo
import com.intellij.openapi.util.registry.Registry
import io.ktor.client.HttpClient
import io.ktor.client.engine.java.Java
import io.ktor.client.plugins.HttpTimeout

/**
 * Re-evaluated on each read, so a change to grazieIsStaging switches the endpoint for later
 * requests.
 */
internal val grazieRequestUrl: String
  get() = if (grazieIsStaging) {
    "https://api.staging.service.example"
  } else {
    "https://api.production.service.example"
  }

internal val productName
  get() = ApplicationNamesInfo.getInstance().getProductName()
internal val productVersion: String
  get() = ApplicationInfo.getInstance().getFullVersion()

internal val llmLogPrompts: Boolean
  get() = Registry.`is`("llm.log.prompts")

/**
 * Built once on first access using the Java engine, then shared between reads.
 */
internal val httpClient: SuspendableHTTPClient by lazy {
  // Each of the three limits is 60 000 ms, or one minute, applied separately to the whole request,
  // to connecting and to socket inactivity.
  GrazieKtorHTTPClient(JsonKtorHTTPClient(HttpClient(Java) {
      install(HttpTimeout) {
          requestTimeoutMillis = 60_000
          connectTimeoutMillis = 60_000
          socketTimeoutMillis = 60_000
      }
  }))
}
