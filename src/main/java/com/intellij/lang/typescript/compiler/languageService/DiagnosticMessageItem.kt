/*
 * Pairs a list of diagnostic message fragments with an integer indent.
 */
package com.intellij.lang.typescript.compiler.languageService

class DiagnosticMessageItem(
  val fragments: List<Fragment>,
  val indent: Int
)
