/*
 * Builds union types of string and number literal types directly, without any project, and checks
 * which case values the switch processor derives from them.
 */
package com.intellij.lang.javascript.intentions

import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory
import com.intellij.lang.javascript.psi.types.JSNumberLiteralTypeImpl
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl
import com.intellij.lang.javascript.psi.types.JSTypeSource
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/**
 * The case values the switch-case completion offers for a switched type (the values of a union of literals).
 */
class JSSwitchBranchesProcessorTest {
  /**
   * One explicitly declared TypeScript source, shared by each union and every literal in it.
   */
  private val source = JSTypeSource.EMPTY_TS_EXPLICITLY_DECLARED

  @Test
  fun `each literal of a union is a case, strings quoted by the style and numbers as written`() {
    val union = JSCompositeTypeFactory.createUnionType(source, JSStringLiteralTypeImpl("a", false, source), JSNumberLiteralTypeImpl(1.0, false, source))
    val variants = JSSwitchBranchesProcessor.getAllCaseVariants(JSSwitchBranchesProcessor.expandTypeForSwitch(union), false)
    // asPropertyName with a single quote gives 'a' for the string literal and 1 for the number
    // 1.0, with no decimal part.
    assertEquals(listOf("'a'", "1"), variants.map { it.asPropertyName('\'') })
  }

  @Test
  fun `a literal that may widen makes the whole union give no cases where widening is kept out`() {
    val union = JSCompositeTypeFactory.createUnionType(source, JSStringLiteralTypeImpl("a", true, source), JSNumberLiteralTypeImpl(1.0, false, source))
    // For the same union, with the string literal's flag set, passing true yields no cases at all
    // and passing false yields both members.
    assertEquals(0, JSSwitchBranchesProcessor.getAllCaseVariants(union, true).size)
    assertEquals(2, JSSwitchBranchesProcessor.getAllCaseVariants(union, false).size)
  }
}
