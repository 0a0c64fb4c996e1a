/*
 * Checks that docker run arguments parsed by DockerRunCliParser land in the matching fields of a
 * CreateContainerCmdConfig, and that bad input surfaces as ApiTaskException. It also checks that
 * DockerBuildCliValidator rewrites build options into one sorted long-name form, and that
 * CliCompletionHelper offers only options not typed yet. Most tests go through the run helper,
 * which builds a fresh config and parses into it, so no state carries between cases. The env-file
 * test instead sets contextFolder on the parser before calling parse, because the relative file
 * name app.env is looked up in that folder.
 */
package com.intellij.docker.agent.cli.model

import com.github.dockerjava.api.model.AccessMode
import com.github.dockerjava.api.model.ExposedPort
import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.impl.CreateContainerCmdConfig
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.io.File
import java.nio.file.Files

class DockerCliParsersTest {
  /**
   * The config is created first and handed to parse, which fills it in place; also returns that
   * same config, so the caller reads the fields that parse set.
   */
  private fun run(vararg options: String) = CreateContainerCmdConfig().also { DockerRunCliParser().parse(it, arrayOf(*options)) }

  @Test
  fun `docker run options fill the create-container command`() {
    val cmd = run("-it", "--name", "web", "-p", "127.0.0.1:8080:80", "-e", "A=1", "-v", "/src:/app:ro", "-m", "512m", "--rm", "--init")
    assertEquals(true, cmd.isTty)
    assertEquals(true, cmd.isStdinOpen)
    assertEquals("web", cmd.name)
    val binding = cmd.hostConfig!!.portBindings!!.bindings[ExposedPort.tcp(80)]!!.single()
    assertEquals("127.0.0.1", binding.hostIp)
    assertEquals("8080", binding.hostPortSpec)
    assertEquals(listOf("A=1"), cmd.env!!.toList())
    val bind = cmd.hostConfig!!.binds!!.single()
    assertEquals("/src", bind.path)
    assertEquals(AccessMode.ro, bind.accessMode)
    // The m suffix is read in binary units: 512m is 512 × 1024 × 1024 = 536870912 bytes.
    assertEquals(512L * 1024 * 1024, cmd.hostConfig!!.memory)
    assertEquals(true, cmd.hostConfig!!.autoRemove)
    assertEquals(true, cmd.hostConfig!!.init)
  }

  @Test
  fun `port ranges, ulimits, gpus and mounts`() {
    val cmd = run("-p", "9000-9001:8000-8001/udp", "--ulimit", "nofile=1024:2048", "--gpus", "all",
                  "--mount", "type=volume,source=data,target=/data,readonly")
    val bindings = cmd.hostConfig!!.portBindings!!.bindings
    // Ranges pair up by position: 9000-9001:8000-8001/udp maps container 8000 to host 9000 and
    // container 8001 to host 9001, both under UDP keys, and the check uses the second pair.
    assertEquals("9001", bindings[ExposedPort.udp(8001)]!!.single().hostPortSpec)
    // Soft and hard limits are split at the colon, and the hard limit is the value after it.
    assertEquals(2048L, cmd.hostConfig!!.ulimits!!.single().hardLong)
    // --gpus all becomes a single device request, and all is carried as a count of -1.
    assertEquals(-1, cmd.hostConfig!!.deviceRequests!!.single().count)
    val mount = cmd.hostConfig!!.mounts!!.single()
    assertEquals("data", mount.source)
    assertEquals(true, mount.readOnly)
  }

  @Test
  fun `env files are read relative to the context folder`() {
    val dir = Files.createTempDirectory("ctx").toFile()
    // The file holds a comment line and a blank line between the variables, and neither may become
    // an entry.
    File(dir, "app.env").writeText("# comment\nB=2\n\nC=3\n")
    val cmd = CreateContainerCmdConfig()
    DockerRunCliParser().also { it.contextFolder = dir }.parse(cmd, arrayOf("-e", "A=1", "--env-file", "app.env"))
    // Values from -e come first and env-file lines follow in file order.
    assertEquals(listOf("A=1", "B=2", "C=3"), cmd.env!!.toList())
  }

  @Test
  fun `bad options and values are reported as ApiTaskException`() {
    // Each call fails for a different reason: an unknown option, a non-numeric host port, a soft
    // limit above the hard limit, an unknown --ipc mode, and a bare word where only options are
    // accepted.
    assertThrows<ApiTaskException> { run("--no-such-option") }
    assertThrows<ApiTaskException> { run("-p", "80:http") }
    assertThrows<ApiTaskException> { run("--ulimit", "nofile=4096:1024") }
    assertThrows<ApiTaskException> { run("--ipc", "sometimes") }
    assertThrows<ApiTaskException> { run("stray") }
  }

  @Test
  fun `build options are normalized to their long names`() {
    val normalized = DockerBuildCliValidator().also { it.enableBuildKit(true) }
      .tryValidateCliOptions(arrayOf("-m", "1g", "--no-cache", "--build-arg", "B=2", "--build-arg", "A=1", "--cache-from", "x,y", "--ssh", "default"))
    // Options are sorted by long name and then by value, so B=2 and A=1 swap. The short -m is
    // renamed --memory with 1g written out as 1073741824 bytes (1024³), and the comma list of
    // --cache-from is split into one option per item.
    assertEquals("--build-arg A=1 --build-arg B=2 --cache-from x --cache-from y --memory 1073741824 --no-cache --ssh default",
                 normalized.toString())
  }

  @Test
  fun `completion offers options not given yet`() {
    val helper = CliCompletionHelper(DockerBuildCliValidator(), DockerCliOptionsModelProvider.getDockerBuildOptions())
    val offered = mutableListOf<String>()
    // Offset 15 is the end of the 15-character text, so completion works on the last word --ta;
    // --no-cache, already present, is not offered again.
    helper.addCompletionVariants("--no-cache --ta", 15, "--ta", { _, text -> text }) { offered.add(it) }
    assertTrue("--target" in offered, offered.toString())
    assertTrue("--no-cache" !in offered)
    assertEquals("--ta", helper.normalizePrefix("--no-cache --ta"))
    val memory = DockerBuildCliValidator().handlers.map { it.option }.single { it.longOpt == "memory" }
    // When the short form -m is what was typed, the description puts the long name in parentheses
    // before the option's text.
    assertEquals("(--memory) Memory limit", helper.createElementDescription(memory, "-m"))
    assertEquals("Assign a name to the container", DockerCliOptionsModelProvider.getDockerRunOptions()["name"]!!.description)
  }
}
