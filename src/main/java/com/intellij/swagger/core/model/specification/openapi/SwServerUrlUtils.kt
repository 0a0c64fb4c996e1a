package com.intellij.swagger.core.model.specification.openapi

/**
 * Server URLs may hold `{variable}` placeholders, which no URL parser takes; each placeholder is
 * replaced by its name, e.g. "https://{host}:{port}/v1" reads as "https://host:port/v1".
 */
fun String?.substituteUrlBeforeParsing(): String = orEmpty().replace(SERVER_VARIABLE_PATTERN) { it.groupValues[1] }

/**
 * Replaces each `{variable}` placeholder by the value given for it; placeholders without a value
 * are left as they are.
 */
fun String.substituteServerVariables(values: Map<String, String?>): String =
  replace(SERVER_VARIABLE_PATTERN) { values[it.groupValues[1]] ?: it.value }

private val SERVER_VARIABLE_PATTERN = "\\{([^{}]*)}".toRegex()
