/*
 * Checks the container section of a Docker run configuration's editor: it loads a configuration
 * into the section's fragments, then reads back the docker run arguments and the applied values.
 * fragments opens a project, builds the section into a FragmentsBuilder and resets each built
 * fragment from the given model, so callers get fragments that already hold the model.
 * prepareRunCliBuilder takes the image and the container name and produces arguments that end with
 * the image and the command.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.agent.cli.model.DockerRunCliValidator
import com.intellij.docker.agent.settings.DockerEnvVarImpl
import com.intellij.docker.agent.settings.DockerPortBindingImpl
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl
import com.intellij.execution.ui.SettingsEditorFragment
import com.intellij.execution.ui.utils.FragmentsBuilder
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

/** The container section of a Docker run configuration's editor: its fragments read a configuration, build the `docker run` options and write it back. */
class DockerContainerSettingsFragmentsTest {
  @TempDir
  lateinit var folder: Path

  private fun fragments(model: DockerDeploymentConfiguration): Pair<DockerContainerSettingsFragments, List<SettingsEditorFragment<DockerDeploymentConfiguration, *>>> {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    val ui = DockerContainerSettingsFragments(report.project!!)
    val builder = FragmentsBuilder<DockerDeploymentConfiguration>("Docker", "docker")
    ui.createFragments(builder)
    return ui to builder.build().onEach { it.resetFrom(model) }
  }

  @Test
  fun `the run options built from the fragments read back through the run options validator`() {
    val model = DockerDeploymentConfiguration().apply {
      portBindings = listOf(DockerPortBindingImpl.fromString("8080:80"))
      volumeBindings = listOf(DockerVolumeBindingImpl("/data", "/srv/data", true))
      envVars = listOf(DockerEnvVarImpl("MODE", "dev"))
      entrypoint = "/bin/sh"
      // The quoted command is split as a shell would split it, so "echo hi" arrives as a single
      // argument.
      command = "-c \"echo hi\""
      runCliOptions = "-m 1g"
    }
    val (ui, fragments) = fragments(model)

    val args = ui.prepareRunCliBuilder("app:1", "web").build()
    assertEquals(listOf("app:1", "-c", "echo hi"), args.takeLast(3), args.toString())
    // Everything before the image and the command goes to the run options validator, whose string
    // form lists the options in long form.
    val options = DockerRunCliValidator().tryValidateCliOptions(args.dropLast(3).toTypedArray())
    // -m 1g reads back as --memory 1073741824, which is 1024 × 1024 × 1024 bytes. The read-only
    // volume gains :ro and the port gains /tcp. --detach is present because the model does not ask
    // to attach.
    assertEquals("--name web --memory 1073741824 --detach --env MODE=dev --entrypoint /bin/sh --volume /srv/data:/data:ro --publish 8080:80/tcp",
                 options.toString())

    val applied = DockerDeploymentConfiguration()
    fragments.forEach { it.applyTo(applied) }
    assertEquals(model.portBindings, applied.portBindings)
    assertEquals(model.volumeBindings, applied.volumeBindings)
    assertEquals(listOf("MODE" to "dev"), applied.envVars.map { it.name to it.value })
    // runCliOptions keeps the user's short form -m 1g; only the built arguments use the long form.
    assertEquals("-m 1g", applied.runCliOptions)
  }

  @Test
  fun `publishing all ports leaves the bound ports out and attaching drops detach`() {
    val model = DockerDeploymentConfiguration().apply {
      isPublishAllPorts = true
      portBindings = listOf(DockerPortBindingImpl.fromString("8080:80"))
      isAttachToContainerNeeded = true
    }
    val (ui, fragments) = fragments(model)

    // With publish-all on, -P stands in for any -p of the bound port. Attaching adds no --detach,
    // and an empty name adds no --name.
    assertEquals(listOf("-P", "app:1"), ui.prepareRunCliBuilder("app:1", "").build())
    val applied = DockerDeploymentConfiguration()
    fragments.forEach { it.applyTo(applied) }
    // The port binding in the model is not applied back while publish-all is on.
    assertEquals(emptyList<Any>(), applied.portBindings)
  }
}
