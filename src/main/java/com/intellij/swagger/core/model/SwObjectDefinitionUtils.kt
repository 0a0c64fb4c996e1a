package com.intellij.swagger.core.model

import com.intellij.openapi.util.text.StringUtil

/**
 * Splits a reference on "/" and drops "#" segments, so "#/definitions/a~1b" yields ["definitions",
 * "a/b"].
 */
fun getDefinitionCoordinates(reference: String): Array<String> =
  StringUtil.unquoteString(reference).split("/").filter { it != "#" }.map { it.unescapeSpecialSymbols() }.toTypedArray()

/** Decodes the `~0` and `~1` escapes used in reference path segments. */
fun String.unescapeSpecialSymbols(): String = replace("~1", "/").replace("~0", "~")

/** Encodes `~` and `/` so the string can be used as a reference path segment. */
fun String.escapeSpecialSymbols(): String = replace("~", "~0").replace("/", "~1")
