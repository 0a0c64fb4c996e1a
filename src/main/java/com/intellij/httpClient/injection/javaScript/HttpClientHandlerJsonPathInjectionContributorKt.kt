/*
 * Names the function whose second argument receives JSONPath injection.
 */
package com.intellij.httpClient.injection.javaScript

internal const val JSON_PATH_FUNCTION: String = "jsonPath"
