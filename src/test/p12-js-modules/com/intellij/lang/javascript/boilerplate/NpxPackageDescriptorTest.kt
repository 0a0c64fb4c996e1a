/*
 * Checks how NpxPackageDescriptor turns typed text into a package and how an npx command becomes
 * npm arguments. The first half needs no Node. The second half is skipped through assumeTrue when
 * no node is found on PATH.
 */
package com.intellij.lang.javascript.boilerplate

import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test

class NpxPackageDescriptorTest {
  @Test
  fun `the npx text stands for the npx package run by the interpreter's npm, any other text for a folder`() {
    val command = NpxPackageDescriptor.NpxCommand("create-react-app", "create-react-app")
    val descriptor = NpxPackageDescriptor(listOf("create-react-app"), listOf(command))
    // Surrounding spaces do not stop the text from matching the npx command's presentable form.
    val npx = descriptor.createPackage(" npx create-react-app ")
    assertTrue(npx is NpxPackageDescriptor.NpxNodePackage)
    assertEquals("create-react-app", npx.name)
    // A path is not an npx command, so it is taken as a folder package.
    assertFalse(descriptor.createPackage("/opt/create-react-app") is NpxPackageDescriptor.NpxNodePackage)
    // When the package and the command differ, both appear: "npx --package=<package> <command>".
    assertEquals("npx --package=@vue/cli vue", NpxPackageDescriptor.NpxCommand("@vue/cli", "vue").presentableText)
    // Without an interpreter, no descriptor is created.
    assertNull(NpxPackageDescriptor.createIfAvailable(null, command))

    val node = NodeJsLocalInterpreterType.findNodeInPath()
    assumeTrue(node != null, "no node on PATH")
    val available = NpxPackageDescriptor.createIfAvailable(node, command)!!
    assertEquals("npm", available.getNpxBinaryFilePackageOrThrow(node!!).name)
    // The order matters: exec, --yes, the package flag, then "--" before the command.
    assertEquals(listOf("exec", "--yes", "--package=create-react-app", "--", "create-react-app"), available.blockingGetArguments(node))
    assertNull(available.validateAndGetErrorMessage("create-react-app", null, node))
  }
}
