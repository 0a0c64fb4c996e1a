/*
 * Checks WslPathMapper for a distribution named Ubuntu in both directions, along with
 * WslCommandLineConfigurator's conversion of network paths, using plain path strings.
 */
package com.intellij.javascript.nodejs.interpreter.wsl

import com.intellij.execution.wsl.WSLDistribution
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class WslPathMapperTest {
  private val mapper = WslPathMapper(WSLDistribution("Ubuntu"))

  @Test
  fun `project paths on a Windows drive map into WSL`() {
    // The drive letter becomes a lower-case folder under /mnt, and backslashes become slashes.
    assertEquals(listOf("/mnt/c/work/app/index.js"), mapper.convertToRemote(listOf("C:\\work\\app\\index.js")))
  }

  @Test
  fun `a path with no WSL form is refused rather than passed through`() {
    assertFalse(mapper.canReplaceLocal("relative\\index.js"))
    // Converting a path that canReplaceLocal refuses throws, instead of returning the path
    // unchanged.
    assertThrows(IllegalStateException::class.java) { mapper.convertToRemote("relative\\index.js") }
    assertTrue(mapper.canReplaceRemote("/home/u/app"))
    assertFalse(mapper.canReplaceRemote("app/index.js"))
  }

  @Test
  fun `a network path into the distribution is mapped, one into another distribution is not`() {
    val ubuntu = WSLDistribution("Ubuntu")
    assertEquals("/home/u/app/index.js", WslCommandLineConfigurator.convertUncPathToWsl("\\\\wsl$\\Ubuntu\\home\\u\\app\\index.js", ubuntu))
    // The distribution name matches regardless of case, and the share root with no further path
    // maps to "/".
    assertEquals("/", WslCommandLineConfigurator.convertUncPathToWsl("\\\\wsl.localhost\\ubuntu", ubuntu))
    // A share of another distribution, or a plain drive path, gives null.
    assertEquals(null, WslCommandLineConfigurator.convertUncPathToWsl("\\\\wsl$\\Debian\\home", ubuntu))
    assertEquals(null, WslCommandLineConfigurator.convertUncPathToWsl("C:\\work", ubuntu))
  }
}
