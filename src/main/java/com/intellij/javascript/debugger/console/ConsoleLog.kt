/*
 * Shared logger for the debugger console package's internal code.
 */
package com.intellij.javascript.debugger.console

import com.intellij.openapi.diagnostic.Logger

internal val LOG: Logger = Logger.getInstance("#com.intellij.javascript.debugger.console")
