/*
 * Describes one exported binding: its name in the script, the name importers use, and whether it
 * is the default export.
 */
package com.intellij.httpClient.http.request.run.rhino.modules

data class ExportDescriptor(val runtimeName: PositionedString, val exportName: PositionedString = runtimeName, val isDefault: Boolean = false)
