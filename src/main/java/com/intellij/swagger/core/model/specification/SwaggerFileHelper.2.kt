package com.intellij.swagger.core.model.specification

/**
 * Key and value may each be quoted or bare, with any spacing around the colon, so one pattern fits
 * both JSON and YAML, e.g. "openapi": "3.0.3" and openapi: 3.0.3.
 */
private const val SPECIFICATION_VERSION_TEMPLATE = "[\"']?%s[\"']?\\s*:\\s*[\"']?%s[\"']?"
private const val VERSION_2_0 = "2\\.0"
/**
 * Accepts any AsyncAPI 2 release with an optional suffix, e.g. 2.6.0 or 2.6.0-rc1.
 */
private const val VERSION_2 = "2.\\d\\.\\d+(-.+)?"
private const val VERSION_3_0 = "3\\.0\\.\\d+(-.+)?"
private const val VERSION_3_1 = "3\\.1\\.\\d+(-.+)?"

internal val SWAGGER_2_PATTERN = String.format(SPECIFICATION_VERSION_TEMPLATE, "swagger", VERSION_2_0).toRegex()

internal val OPENAPI_3_0_PATTERN = String.format(SPECIFICATION_VERSION_TEMPLATE, "openapi", VERSION_3_0).toRegex()

internal val OPENAPI_3_1_PATTERN = String.format(SPECIFICATION_VERSION_TEMPLATE, "openapi", VERSION_3_1).toRegex()

internal val ASYNCAPI_2_PATTERN = String.format(SPECIFICATION_VERSION_TEMPLATE, "asyncapi", VERSION_2).toRegex()
