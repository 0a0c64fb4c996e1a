package com.intellij.ml.llm.core.models.openai

import com.intellij.ml.llm.core.grazieAPI.grazieIsStaging

private const val PROXY_PROD_SERVER_TOKEN = "JB_AI_PLATFORM_TOKEN"
private const val PROXY_STGN_SERVER_TOKEN = "JB_AI_PLATFORM_STGN_TOKEN"

/**
 * The getter re-reads grazieIsStaging on every access, so the token name follows the current
 * staging setting.
 */
internal val PROXY_SERVER_TOKEN: String get() = if (grazieIsStaging) PROXY_STGN_SERVER_TOKEN else PROXY_PROD_SERVER_TOKEN
