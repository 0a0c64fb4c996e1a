// Stand-in for the script debugger's value helpers: object descriptions and special URLs.
@file:JvmName("Values")
package org.jetbrains.debugger

import com.intellij.util.Url
import org.jetbrains.debugger.values.ObjectValue

/** The object's value string, or its class name when it has none. */
fun getObjectValueDescription(value: ObjectValue): String = value.valueString ?: value.className ?: "Object"

/** URLs of scripts that have no file: VM-internal, extension and data scripts. */
fun isSpecial(url: Url): Boolean = url.scheme.let { it == "vm" || it == "chrome-extension" || it == "extensions" || it == "data" }
