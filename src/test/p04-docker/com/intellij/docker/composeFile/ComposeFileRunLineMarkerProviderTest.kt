/*
 * Checks the run gutter markers that the compose-file contributor puts into a docker-compose.yml,
 * and what a service's run action leaves behind. Each test opens the IDE host on a temp folder and
 * registers a server named "Local" with the servers manager, and close() removes it again so later
 * tests do not see it. The test looks up the contributor through the YAML language extension and
 * asks it for info on chosen PSI elements. It then runs the first action of a service marker with
 * a data context that answers only the project.
 */
package com.intellij.docker.composeFile

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.deploymentSource.DockerComposeDeploymentSourceType
import com.intellij.execution.lineMarker.RunLineMarkerContributor
import com.intellij.lang.LanguageExtension
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.RemoteServersManager
import host.Launcher
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class ComposeFileRunLineMarkerProviderTest {
  @TempDir
  lateinit var folder: Path
  private lateinit var project: Project
  private lateinit var server: RemoteServer<DockerCloudConfiguration>

  @BeforeEach
  fun open() {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    project = report.project!!
    // The server name appears in the marker's "Run on 'Local'" action and as the server name of
    // the kept configuration.
    server = RemoteServersManager.getInstance().createServer(DockerCloudType.getInstance(), "Local")
    // The server is added here so the manager knows it while markers are built; close() undoes
    // this after each test.
    RemoteServersManager.getInstance().addServer(server)
  }

  @AfterEach
  fun close() {
    RemoteServersManager.getInstance().removeServer(server)
  }

  // Run gutter: the contributor registered for YAML marks the services key (run all) and each service (run that service) on
  // the key's token, nothing else; a service's run keeps a compose run configuration of that service on the connection.
  @Test
  fun `the services key and each service of a compose file get run markers, a service's run keeps a configuration of that service`() {
    val path = folder.resolve("docker-compose.yml")
    Files.writeString(path, "services:\n  web:\n    image: nginx\n  db:\n    image: postgres\n")
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!) as YAMLFile
    // allForLanguage collects every contributor registered for YAML, and filterIsInstance followed
    // by single requires exactly one of this type among them.
    val contributor = LanguageExtension<RunLineMarkerContributor>("com.intellij.runLineMarkerContributor").allForLanguage(file.language)
      .filterIsInstance<ComposeFileRunLineMarkerProvider>().single()
    // The path through the PSI goes from the single document's top-level mapping to its services
    // key, and then to the web key inside it.
    val services = (file.documents.single().topLevelValue as YAMLMapping).getKeyValueByKey("services")!!
    val web = (services.value as YAMLMapping).getKeyValueByKey("web")!!
    // Markers sit on the key token, so info is requested for the key element, not for the
    // key-value.
    fun info(keyValue: YAMLKeyValue) = contributor.getInfo(keyValue.key!!)

    val all = info(services)!!
    // The services marker offers the run on the registered server followed by the entry for a new
    // run configuration.
    assertEquals(listOf("Run on 'Local'", "New Run Configuration..."), all.actions.map { it.templatePresentation.text })
    assertEquals("Run all services", all.tooltipProvider!!.apply(services.key!!))
    val service = info(web)!!
    assertEquals("Run service 'web'", service.tooltipProvider!!.apply(web.key!!))
    // The image key under a service gets no marker, and a key-value element itself gets none
    // either, only its key does.
    assertNull(info(web.value.let { it as YAMLMapping }.getKeyValueByKey("image")!!))
    assertNull(contributor.getInfo(web))

    val context = DataContext { id -> if (id == CommonDataKeys.PROJECT.name) project else null }
    // The first action is the run on the registered server; performing it keeps a run
    // configuration for this file.
    service.actions.first().actionPerformed(AnActionEvent.createFromDataContext("EditorGutter", null, context))
    // single() requires exactly one compose run configuration for the file, so the action stored
    // exactly one.
    val kept = DockerRunConfig.Wrapper.dockerConfigs(project, file.virtualFile, DockerComposeDeploymentSourceType.getInstance()).single()
    assertEquals(listOf("web"), kept.deploymentConfiguration.services)
    assertEquals("Local", kept.config.serverName)
  }
}
