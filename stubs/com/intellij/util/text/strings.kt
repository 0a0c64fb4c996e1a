// Stand-in for the host platform's string extensions.
package com.intellij.util.text

/**
 * Null for a null or empty string, else the string itself.
 */
fun String?.nullize(): String? = if (this.isNullOrEmpty()) null else this
