// Stand-in for the host platform's string extensions.
package com.intellij.util.text

/**
 * Null for a null or empty string, else the string itself.
 */
fun String?.nullize(): String? = if (this.isNullOrEmpty()) null else this

/**
 * Null for a null or empty string, and with nullizeSpaces also for a blank one; else the string itself.
 */
fun String?.nullize(nullizeSpaces: Boolean): String? = if (if (nullizeSpaces) this.isNullOrBlank() else this.isNullOrEmpty()) null else this
