/*
 * Holds a count of language service responses and their combined size.
 */
package com.intellij.lang.javascript.service

class JSLanguageServiceResponseStatistics(val count: Int, val totalSize: Long)
