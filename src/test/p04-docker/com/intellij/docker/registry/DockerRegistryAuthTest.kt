/*
 * Checks that a saved registry's address and credentials reach a push configuration after a round
 * trip through the manager's serialized state, with the password absent from that state. It also
 * checks that the push dialog refuses OK once its images list is emptied.
 */
package com.intellij.docker.registry

import com.intellij.openapi.ui.DialogWrapper
import com.intellij.util.xmlb.XmlSerializer
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import javax.swing.Action

class DockerRegistryAuthTest {
  @TempDir
  lateinit var folder: Path

  @Test
  fun `a push to a saved registry carries its address and credentials`() {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    val manager = DockerRegistryManager.getInstance()
    // The name is generated before the registry is added; once it has been added, the next
    // generated name ends in (2).
    val registry = DockerRegistryConfiguration().withName(DockerRegistryManager.generateUniqueRegistryName()).apply {
      address = "localhost:5000"
      username = "ci"
      setPasswordSafe("s3cret")
    }
    manager.addRegistry(registry)
    assertEquals("Docker Registry (2)", DockerRegistryManager.generateUniqueRegistryName())

    val saved = XmlSerializer.serialize(manager.state)
    // Gathers every attribute value of the element and of all its descendants; text content is not
    // gathered.
    fun values(e: org.jdom.Element): List<String> = e.attributes.map { it.value } + e.children.flatMap(::values)
    assertFalse("s3cret" in values(saved))
    // Replaces the manager's registries with those read back from the XML, so the registry used
    // below is the reloaded one.
    manager.loadState(XmlSerializer.deserialize(saved, DockerRegistryManager.RegistriesState::class.java))
    val loaded = manager.registries.single()

    val model = DockerRepositoryModel().apply {
      this.registry = loaded
      namespace = "team"
      repository = "app"
      tag = "1.0"
    }
    val config = DockerAgentRepositoryConfigImpl(model)
    // The registry address is prefixed to the namespace and repository, all joined by slashes; the
    // tag is kept separate.
    assertEquals("localhost:5000/team/app", config.qualifiedRepository)
    assertEquals("1.0", config.tag)
    val auth = config.authConfig!!
    assertEquals(listOf("ci", "s3cret", "localhost:5000"), listOf(auth.username, auth.password, auth.serverAddress))
    // Removes the registry added above from the manager.
    manager.removeRegistry(loaded)
  }

  @Test
  fun `OK with the repository left empty keeps the push dialog open`() {
    val model = DockerRepositoryModel()
    val dialog = PushImageDialog(null, "app", "1.0", model, Launcher.run(arrayOf(folder.toString())) {}.project!!)
    dialog.myImagesModel.removeAll()
    (DialogWrapper::class.java.getDeclaredMethod("getOKAction").apply { isAccessible = true }.invoke(dialog) as Action).actionPerformed(null)
    assertFalse(dialog.isOK)
    // The refused OK leaves the model's repository unset.
    assertEquals(null, model.repository)
  }
}
