/*
 * Opens the Docker image page and the Dockerfile run configuration page made by DockerCloudType's
 * deployment configurator. It loads configurations into them and checks both what they apply back
 * and the command preview they show. editor passes a source type's singleton source to
 * createEditor. preview searches the editor's Swing component tree depth first for the first
 * DockerCommandPreviewField and splits its text into lines. The project these need is opened by
 * open before each test.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerCloudType
import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.agent.DockerAgentDeploymentConfig.PullImage
import com.intellij.docker.deploymentSource.DockerFileDeploymentSourceType
import com.intellij.docker.deploymentSource.DockerImageDeploymentSourceType
import com.intellij.docker.deploymentSource.DockerSingletonDeploymentSourceType
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Container
import java.nio.file.Path

/** The settings pages of Docker run configurations, made by the registered Docker server type's deployment configurator. */
class DockerDeploymentEditorsTest {
  @TempDir
  lateinit var folder: Path

  private lateinit var project: Project

  @BeforeEach
  fun open() {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    project = report.project!!
  }

  private fun editor(type: DockerSingletonDeploymentSourceType): SettingsEditor<DockerDeploymentConfiguration> =
    DockerCloudType.getInstance().createDeploymentConfigurator(project).createEditor(type.singletonSource)!!

  private fun preview(editor: SettingsEditor<*>): List<String> {
    // firstNotNullOfOrNull stops at the first component that is a preview field or a container
    // holding one, and gives null when the tree has none, which the !! below turns into a failure.
    fun find(container: Container): DockerCommandPreviewField? =
      container.components.firstNotNullOfOrNull { it as? DockerCommandPreviewField ?: (it as? Container)?.let(::find) }
    return find(editor.component)!!.text.lines()
  }

  @Test
  fun `the image page previews the docker run line and applies the image, name and pull choice back`() {
    val editor = editor(DockerImageDeploymentSourceType.getInstance())
    editor.resetFrom(DockerDeploymentConfiguration().apply {
      allImageTagsJoined = "nginx:latest"
      containerName = "web"
      pullImage = PullImage.ALWAYS
      showCommandPreview = true
    })
    val applied = DockerDeploymentConfiguration()
    editor.applyTo(applied)
    // Applying into a fresh configuration shows that each of the four values came from the page.
    assertEquals(listOf("nginx:latest", "web", PullImage.ALWAYS, true),
                 listOf(applied.allImageTagsJoined, applied.containerName, applied.pullImage, applied.showCommandPreview))
    val lines = preview(editor)
    // The preview spreads the command over lines, with docker run first, the image last and each
    // option on its own line in between; that is why whole lines such as --pull always are looked
    // for.
    assertEquals(listOf("docker run", "nginx:latest"), listOf(lines.first(), lines.last()), lines.toString())
    assertEquals(true, "--pull always" in lines && "--name web" in lines, lines.toString())

    // the pull tag shows only for a choice other than the default; hidden, it applies the default
    editor.resetFrom(DockerDeploymentConfiguration())
    editor.applyTo(applied)
    // applied still held ALWAYS from the first apply, so MISSING here shows that the hidden tag
    // overwrote it with the default.
    assertEquals(PullImage.MISSING, applied.pullImage)
  }

  @Test
  fun `the Dockerfile page keeps a build-only configuration build-only and a run's container name`() {
    val editor = editor(DockerFileDeploymentSourceType.getInstance())
    editor.resetFrom(DockerDeploymentConfiguration().apply { sourceFilePath = "Dockerfile"; isBuildOnly = true })
    val buildOnly = DockerDeploymentConfiguration()
    editor.applyTo(buildOnly)
    // isBuildOnly, set in the loaded model, survives the round trip through the page.
    assertEquals(true, buildOnly.isBuildOnly)

    editor.resetFrom(DockerDeploymentConfiguration().apply { sourceFilePath = "Dockerfile"; containerName = "app"; showCommandPreview = true })
    val run = DockerDeploymentConfiguration()
    editor.applyTo(run)
    assertEquals(listOf(false, "app"), listOf(run.isBuildOnly, run.containerName))
    // A run that follows a build shows as its own preview line starting with &&, chained after the
    // build command.
    assertEquals(true, preview(editor).any { it == "&& docker run" }, preview(editor).toString())
  }
}
