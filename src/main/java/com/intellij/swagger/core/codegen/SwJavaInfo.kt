package com.intellij.swagger.core.codegen

import com.intellij.openapi.util.NlsSafe

/**
 * A Java runtime a generator can run with: its executable and the name it is listed under.
 */
data class SwJavaInfo(val executablePath: String, @NlsSafe val name: String)
