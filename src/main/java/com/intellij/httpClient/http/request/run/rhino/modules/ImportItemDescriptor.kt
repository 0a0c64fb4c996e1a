/*
 * Names one imported binding: the export requested, and the local name, which is the same unless
 * renamed with `as`.
 */
package com.intellij.httpClient.http.request.run.rhino.modules

data class ImportItemDescriptor(val importName: PositionedString, val runtimeName: PositionedString = importName)
