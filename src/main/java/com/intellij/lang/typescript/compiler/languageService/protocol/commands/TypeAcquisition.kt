/*
 * A single flag that says whether type acquisition is enabled for an external project.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands

class TypeAcquisition(val enable: Boolean)
