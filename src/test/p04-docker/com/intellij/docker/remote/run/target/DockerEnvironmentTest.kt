/*
 * Builds a Docker environment from a request over a runtime for a TCP server, using a proxy image
 * that answers only its user. It checks the upload, download and port bindings the environment
 * resolves. It also checks the volume bindings and published ports added to the lists passed in.
 * No container is created: each test inspects only what create returns and fills in.
 */
package com.intellij.docker.remote.run.target

import com.intellij.docker.DockerCloudType
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.settings.DockerVolumeBinding
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl
import com.intellij.docker.agent.settings.DockerVolumesFrom
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetProgressIndicator
import com.intellij.openapi.util.Key
import com.intellij.remoteServer.configuration.RemoteServersManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.IOException
import java.lang.reflect.Proxy
import java.nio.file.Path

/** A Docker run target's environment resolved from its request before the container is created. */
class DockerEnvironmentTest {
  @TempDir
  lateinit var folder: Path

  /**
   * Every text the indicator receives, in order.
   */
  private val lines = mutableListOf<String>()
  /**
   * Never reports cancelled or stopped; it only records text into lines.
   */
  private val indicator = object : TargetProgressIndicator {
    override fun addText(text: String, outputType: Key<*>) {
      lines.add(text)
    }
    override fun isCanceled() = false
    override fun stop() {}
    override fun isStopped() = false
  }

  private fun runtime(): RemoteDockerRuntime {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    // A server is created with a TCP API URL, and only its configuration goes into the runtime.
    val server = RemoteServersManager.getInstance().createServer(DockerCloudType.getInstance(), "Engine")
    server.configuration.apiUrl = "tcp://localhost:2376"
    return RemoteDockerRuntime(server.configuration, report.project)
  }

  /**
   * Any method other than getUser throws, naming itself.
   */
  private fun image(user: String?): DockerAgentImage =
    Proxy.newProxyInstance(javaClass.classLoader, arrayOf(DockerAgentImage::class.java)) { _, method, _ ->
      if (method.name == "getUser") user else throw UnsupportedOperationException(method.name)
    } as DockerAgentImage

  @Test
  fun `upload roots are bound at their target paths and target ports get a local port before the container starts`() {
    val runtime = runtime()
    val request = DockerRemoteRequest(runtime, null)
    val sources = folder.resolve("src")
    // All three share one source: a temporary root under /work, a temporary root with a blank
    // path, and a persistent root at /app.
    val temporary = TargetEnvironment.UploadRoot(sources, TargetEnvironment.TargetPath.Temporary("/work"))
    val blank = TargetEnvironment.UploadRoot(sources, TargetEnvironment.TargetPath.Temporary(" "))
    val persistent = TargetEnvironment.UploadRoot(sources, TargetEnvironment.TargetPath.Persistent("/app"))
    request.uploadVolumes.addAll(listOf(temporary, blank, persistent))
    val port = TargetEnvironment.TargetPortBinding(null, 8080)
    request.targetPortBindings.add(port)
    val bindings = mutableListOf<DockerVolumeBinding>()
    val ports = mutableListOf<DockerRemoteRequest.BoundPortValue>()

    // create fills the bindings and ports lists, as checked below.
    val environment = DockerEnvironment.create(runtime, image(null), request, "", bindings, mutableListOf<DockerVolumesFrom>(), ports, null, indicator)

    val roots = environment.uploadVolumes.mapValues { it.value.targetRoot }
    // A temporary root gets a 36-character name of hex digits and dashes under its path, the shape
    // of a UUID.
    assertTrue(roots.getValue(temporary).matches(Regex("/work/[0-9a-f-]{36}")), roots.getValue(temporary))
    // A blank temporary path falls back to /tmp.
    assertTrue(roots.getValue(blank).matches(Regex("/tmp/[0-9a-f-]{36}")), roots.getValue(blank))
    assertEquals("/app", roots.getValue(persistent))
    // The .. segment is resolved, so src/../x gives /app/x.
    assertEquals("/app/x", environment.uploadVolumes.getValue(persistent).resolveTargetPath("src/../x"))
    // Each root gets one read-write binding from the absolute source path; order does not matter.
    assertEquals(roots.values.map { DockerVolumeBindingImpl(it, sources.toAbsolutePath().toString(), false) }.toSet(), bindings.toSet())

    val resolved = environment.targetPortBindings.getValue(port)
    // Inside the container, the target port listens on all interfaces.
    assertEquals("0.0.0.0" to 8080, resolved.targetEndpoint.host to resolved.targetEndpoint.port)
    assertEquals("localhost", resolved.localEndpoint.host)
    val published = ports.single().asDockerPortBinding()
    assertEquals(8080, published.containerPort)
    // The published port maps container port 8080 to the local port the environment chose.
    assertEquals(resolved.localEndpoint.port, published.hostPort)
  }

  @Test
  fun `a persistent download root of a non-root image takes a named volume, and nothing downloads before the container exists`() {
    val runtime = runtime()
    val request = DockerRemoteRequest(runtime, null)
    // A persistent download root at /out, given the name reports/junit.
    val root = TargetEnvironment.DownloadRoot(folder.resolve("out"), TargetEnvironment.TargetPath.Persistent("/out"), "reports/junit")
    request.downloadVolumes.add(root)
    val bindings = mutableListOf<DockerVolumeBinding>()

    val environment = DockerEnvironment.create(runtime, image("root:staff"), request, "--rm", bindings, mutableListOf<DockerVolumesFrom>(),
                                               mutableListOf(), null, indicator)

    // The slash in the name becomes an underscore, giving the named volume reports_junit bound at
    // /out.
    assertEquals(listOf(DockerVolumeBindingImpl("/out", "reports_junit", false)), bindings)
    // The image's user root:staff is reported on the indicator in a single line.
    assertTrue(lines.single().contains("root:staff"), lines.toString())
    val volume = environment.downloadVolumes.getValue(root)
    assertEquals(folder.resolve("out").toAbsolutePath(), volume.localRoot)
    // No container exists yet, so a download throws IOException.
    assertThrows(IOException::class.java) { volume.download("report.xml", com.intellij.openapi.progress.EmptyProgressIndicator()) }
  }
}
