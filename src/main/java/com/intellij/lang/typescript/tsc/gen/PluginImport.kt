/*
 * Declares a plugin import as a single mutable name string.
 */
package com.intellij.lang.typescript.tsc.gen

interface PluginImport {

    var name: String

}
