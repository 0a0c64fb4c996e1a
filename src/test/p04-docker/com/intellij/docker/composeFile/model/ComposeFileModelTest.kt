/*
 * Checks that the compose meta-type model classifies the keys of a parsed compose YAML file and
 * completes their values. Before each test, open starts a project on the temporary folder through
 * Launcher; parse needs that project, so it must run after open. parse writes YAML text into the
 * folder, finds the file through the local file system and PSI manager, and returns the top-level
 * mapping of its single document. key walks nested mappings by key name, metaType asks
 * ComposeMetaTypeProvider for the meta type of a key-value, and lookups collects the lookup
 * strings that a scalar meta type offers for a value.
 */
package com.intellij.docker.composeFile.model

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.docker.composeFile.dsl.Markers
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.Launcher
import org.jetbrains.yaml.meta.model.YamlScalarType
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLScalar
import org.jetbrains.yaml.psi.YAMLSequence
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class ComposeFileModelTest {
  @TempDir
  lateinit var folder: Path
  private lateinit var project: Project

  @BeforeEach
  fun open() {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    project = report.project!!
  }

  /**
   * The file is written before the lookup so that the virtual file exists; a missing file makes
   * findFileByNioFile return null, and the !! turns that into a failure. Passing a name lets one
   * test keep two compose files in the same folder.
   */
  private fun parse(text: String, name: String = "docker-compose.yml"): YAMLMapping {
    val path = folder.resolve(name)
    Files.writeString(path, text)
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!) as YAMLFile
    // single() fails unless the text holds exactly one YAML document, and the cast fails unless
    // that document's top level is a mapping.
    return file.documents.single().topLevelValue as YAMLMapping
  }

  /**
   * For key("services", "web", "command") it takes services from this mapping, then web from the
   * value of services, then command from the value of web; each step but the last needs a mapping
   * value, and a missing key fails through !!.
   */
  private fun YAMLMapping.key(vararg path: String): YAMLKeyValue =
    path.drop(1).fold(getKeyValueByKey(path.first())!!) { keyValue, key -> (keyValue.value as YAMLMapping).getKeyValueByKey(key)!! }

  /**
   * Null when the provider has no meta type for the key-value, which the version test relies on.
   */
  private fun metaType(keyValue: YAMLKeyValue) = ComposeMetaTypeProvider.getInstance().getKeyValueMetaType(keyValue)?.metaType

  private fun lookups(keyValue: YAMLKeyValue, scalar: YAMLScalar): List<String> =
    (metaType(keyValue) as YamlScalarType).getValueLookups(scalar, null).map(LookupElement::getLookupString)

  @Test
  fun `the services group and each service are found by the compose model, extension keys are not services`() {
    val root = parse("""
      services:
        x-common:
          image: base
        web:
          image: nginx
          command: ["nginx", "-g", "daemon off;"]
      """.trimIndent())

    assertTrue(metaType(root.key("services")) is Markers.TopLevelServicesGroup)
    assertTrue(metaType(root.key("services", "web")) is Markers.SingleComposeService)
    // x-common sits under services just as web does, yet it is expected not to count as a service.
    assertTrue(metaType(root.key("services", "x-common")) !is Markers.SingleComposeService)

    val command = root.key("services", "web", "command")
    val remoteCommand = metaType(command) as Markers.RemoteCommand
    // The three sequence items are joined with single spaces, so the item "daemon off;" comes
    // through whole and unquoted: nginx -g daemon off;.
    assertEquals("nginx -g daemon off;", remoteCommand.buildCommandLine(command))
    assertEquals("web", remoteCommand.getServiceName(command))
  }

  @Test
  fun `the declared version decides which keys the model knows`() {
    val v3 = parse("version: '3.8'\nservices:\n  web:\n    deploy:\n      replicas: 2\n")
    assertTrue(metaType(v3.key("services", "web", "deploy")) != null)

    // With version 3.8 the deploy key has a meta type; with 2.4 the same key has none, though web
    // is still a service. The second file gets its own name, so the first one stays in place.
    val v2 = parse("version: \"2.4\"\nservices:\n  web:\n    deploy:\n      replicas: 2\n", "compose.yaml")
    assertNull(metaType(v2.key("services", "web", "deploy")))
    assertTrue(metaType(v2.key("services", "web")) is Markers.SingleComposeService)
  }

  @Test
  fun `values complete from the model - enum literals, declared networks, and only folders for a build path`() {
    // One folder and one plain file are created so that the build lookup can show only folders: .
    // and backend are offered, and notes.txt is not.
    Files.createDirectories(folder.resolve("backend"))
    Files.writeString(folder.resolve("notes.txt"), "")
    val root = parse("""
      services:
        web:
          restart: x
          build: b
          networks:
            - front
      networks:
        front: {}
        back: {}
      """.trimIndent())

    val restart = root.key("services", "web", "restart")
    // All four restart literals are expected in this order, even though the current value is x.
    assertEquals(listOf("no", "always", "on-failure", "unless-stopped"), lookups(restart, restart.value as YAMLScalar))

    val networks = root.key("services", "web", "networks")
    val item = (networks.value as YAMLSequence).items.single().value as YAMLScalar
    // Both declared top-level networks are offered in declaration order, including front, which
    // the service already lists.
    assertEquals(listOf("front", "back"), lookups(networks, item))

    val build = root.key("services", "web", "build")
    assertEquals(listOf(".", "backend"), lookups(build, build.value as YAMLScalar))
  }
}
