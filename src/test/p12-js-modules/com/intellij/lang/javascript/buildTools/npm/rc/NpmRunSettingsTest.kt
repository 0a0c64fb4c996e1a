/*
 * Writes NpmRunSettings built with the builder into a JDOM element and reads them back with
 * readExternal. The first test sets every field and compares each one after reading. The second
 * test checks what the written element leaves out and how reading fills the gaps: a command other
 * than run keeps no scripts, an unset interpreter and package manager read as the project's, and
 * an unrecognised command value reads as run-script.
 */
package com.intellij.lang.javascript.buildTools.npm.rc

import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef
import com.intellij.javascript.nodejs.npm.NpmUtil
import org.jdom.Element
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The npm run settings as a run configuration saves them and reads them back. */
class NpmRunSettingsTest {
  @Test
  fun `settings saved to XML read back equal`() {
    val settings = NpmRunSettings.builder()
      .setPackageJsonPath("/work/app/package.json")
      .setCommand(NpmCommand.RUN_SCRIPT)
      .setScriptNames(listOf("build", "test"))
      .setArguments("--watch")
      .setInterpreterRef(NodeJsInterpreterRef.create("/usr/bin/node"))
      .setNodeOptions("--inspect")
      .setPackageManagerPackageRef(NpmUtil.DESCRIPTOR.createPackageRef("/usr/lib/node_modules/yarn"))
      .setEnvData(EnvironmentVariablesData.create(mapOf("NODE_ENV" to "test"), true))
      .build()
    val element = Element("configuration")
    settings.writeExternal(element)

    val read = NpmRunSettings.readExternal(element)
    // Set through setPackageJsonPath and read from the system-independent getter; the path already
    // uses forward slashes, so it is unchanged.
    assertEquals("/work/app/package.json", read.packageJsonSystemIndependentPath)
    assertEquals(NpmCommand.RUN_SCRIPT, read.command)
    assertEquals(listOf("build", "test"), read.scriptNames)
    assertEquals("--watch", read.arguments)
    // The interpreter ref is compared by its reference name.
    assertEquals("/usr/bin/node", read.interpreterRef.referenceName)
    assertEquals("--inspect", read.nodeOptions)
    // The package manager ref is compared with the ref the builder kept.
    assertEquals(settings.packageManagerPackageRef, read.packageManagerPackageRef)
    assertEquals(mapOf("NODE_ENV" to "test"), read.envData.envs)
  }

  @Test
  fun `defaults are left out, other commands drop their scripts, and an unknown command reads as run`() {
    val element = Element("configuration")
    NpmRunSettings.builder().setCommand(NpmCommand.INSTALL).setScriptNames(listOf("build")).build().writeExternal(element)
    // Script names set together with the INSTALL command are not written at all.
    assertNull(element.getChild("scripts"))
    val read = NpmRunSettings.readExternal(element)
    assertEquals(NpmCommand.INSTALL, read.command)
    assertTrue(read.scriptNames.isEmpty())
    // Neither the package manager nor the interpreter was set, so both read back as the project's
    // own references.
    assertTrue(NpmUtil.isProjectPackageManagerPackageRef(read.packageManagerPackageRef))
    assertTrue(read.interpreterRef.isProjectRef)

    val unknown = Element("configuration")
    NpmRunSettings.builder().build().writeExternal(unknown)
    // Finds the command entry as the child whose name attribute is "command", and replaces its
    // value with one that no NpmCommand uses.
    unknown.children.first { it.getAttributeValue("name") == "command" }.setAttribute("value", "publish-all")
    assertEquals(NpmCommand.RUN_SCRIPT, NpmRunSettings.readExternal(unknown).command)
  }
}
