/*
 * Empty marker interface extending JSType with no members of its own.
 */
package com.intellij.lang.javascript.psi.types.typescript

import com.intellij.lang.javascript.psi.JSType

interface TypeScriptCompilerType : JSType
