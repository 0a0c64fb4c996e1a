/*
 * Exercises the compose file beans: DockerComposeDeserializer.mapper picks a configuration class
 * from the shape of the YAML, and DockerComposeConfigurationSerializer writes a configuration
 * back. DockerComposeConfigurationV2Builder assembles services for an override file. The round
 * trip in the first test depends on reader and writer agreeing, since the written text is read
 * again and compared with equals. The last test covers finding compose files on disk, deriving
 * project names, and the compose version checks from the util package.
 */
package com.intellij.docker.agent.compose

import com.intellij.docker.agent.compose.beans.DockerComposeConfiguration
import com.intellij.docker.agent.compose.beans.DockerComposeConfigurationSerializer
import com.intellij.docker.agent.compose.beans.DockerComposeDeserializer
import com.intellij.docker.agent.compose.beans.DockerComposePort
import com.intellij.docker.agent.compose.beans.v1.DockerComposeConfigurationV1
import com.intellij.docker.agent.compose.beans.v2.DockerComposeConfigurationV2
import com.intellij.docker.agent.compose.beans.v2.DockerComposeConfigurationV2Builder
import com.intellij.docker.agent.settings.DockerVolumeBinding
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl
import com.intellij.docker.agent.util.DockerComposeData
import com.intellij.docker.agent.util.findDockerComposeConfigurationFiles
import com.intellij.docker.agent.util.getDockerComposeProjectName
import com.intellij.docker.agent.util.getEffectiveDockerComposeProjectName
import com.intellij.docker.agent.util.getServiceNames
import com.intellij.docker.agent.util.isComposeFilesLabelSupported
import com.intellij.docker.agent.util.isDockerComposeNamedVolumeBind
import com.fasterxml.jackson.databind.JsonMappingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory
import com.fasterxml.jackson.module.kotlin.readValue
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.io.File
import java.io.FileNotFoundException
import java.io.StringWriter
import java.nio.file.Files

class DockerComposeBeansTest {
  /**
   * readValue takes its target type from the declared return type, so the mapper is asked for a
   * DockerComposeConfiguration and chooses the concrete subtype itself.
   */
  private fun read(yaml: String): DockerComposeConfiguration = DockerComposeDeserializer.mapper.readValue(yaml)

  @Test
  fun `compose files are read in each format and written back`() {
    val v2 = read("""
      services:
        web:
          image: nginx
          environment: [A=1, B]
          ports: ["8080:80", {target: 443, published: "8443"}]
          volumes: ["./src:/app:ro", "data:/data"]
          depends_on: {db: {condition: service_started}}
          deploy: {replicas: 2}
        db:
          image: postgres
          environment: {PASSWORD: secret, PORT: 5432}
      volumes:
        data:
    """.trimIndent()) as DockerComposeConfigurationV2
    assertEquals(setOf("web", "db"), v2.getServiceNames())
    val web = v2.services["web"]!!
    // A list entry without an equals sign keeps its key with a null value, while A=1 is split at
    // the equals sign.
    assertEquals(mapOf("A" to "1", "B" to null), web.environment.variables)
    // Short volume strings are classified by form: a path starting with ./ is a bind and a bare
    // name such as data is a named volume.
    assertEquals(listOf("bind", "volume"), web.volumes!!.map { it.type })
    // The :ro suffix of the short form sets the read-only flag.
    assertEquals(true, web.volumes!![0].isReadOnly)
    // depends_on in map form, with a condition per service, still yields just the service names.
    assertEquals(listOf("db"), web.dependsOn.serviceNames)
    // Numbers in the map form of environment come back as strings, so 5432 is read as "5432".
    assertEquals("5432", v2.services["db"]!!.environment.variables["PORT"])
    // A file with no top-level services key is read as the first format, with services at the
    // root.
    assertTrue(read("web:\n  image: nginx\n") is DockerComposeConfigurationV1)
    // Version 1 together with a services key is rejected while mapping, not read as either format.
    assertThrows<JsonMappingException> { read("version: '1'\nservices: {}\n") }

    val out = StringWriter().also { DockerComposeConfigurationSerializer.newInstance().serialize(it, v2) }.toString()
    // Equality after re-reading shows that the written YAML carries every field the reader had
    // filled in.
    assertEquals(v2, read(out))
  }

  @Test
  fun `the builder writes an override file without empty keys`() {
    val builder = DockerComposeConfigurationV2Builder()
    // A port with a host IP, no published port and container port 12345 is written in short form,
    // with an empty host port between the two colons.
    builder.addService("app").withBuild(".", "Dockerfile").withPorts(listOf(DockerComposePort("0.0.0.0", null, 12345, DockerComposePort.Protocol.TCP)))
      .withEnvironment(mapOf("X" to "1"))
    val yaml = StringWriter().also { DockerComposeConfigurationSerializer.newInstance().serialize(it, builder.build()) }.toString()
    // Jackson's property order follows reflection, which the JVM doesn't fix: compare the trees
    val tree = { text: String -> ObjectMapper(YAMLFactory()).readTree(text) }
    // Fields the builder never set, such as image, volumes or depends_on, must not appear in the
    // output; the tree comparison would fail if any of them were written as null or empty.
    assertEquals(tree("""
      services:
        app:
          build:
            context: "."
            dockerfile: "Dockerfile"
          environment:
            X: "1"
          ports:
          - "0.0.0.0::12345/tcp"
    """.trimIndent()), tree(yaml))
  }

  @Test
  fun `a read-only host binding stays read-only in the service`() {
    val builder = DockerComposeConfigurationV2Builder()
    // DockerVolumeBindingImpl takes the container path first and the host path second, so /app
    // becomes the target and /src the source.
    builder.addService("app").withBindVolumes(arrayOf<DockerVolumeBinding>(DockerVolumeBindingImpl("/app", "/src", true)))
    val volume = builder.build().services.getValue("app").volumes!!.single()
    assertEquals("/src" to "/app", volume.source to volume.target)
    assertTrue(volume.isReadOnly)
  }

  @Test
  fun `compose files, project names and versions`() {
    val dir = Files.createTempDirectory("shop").toFile()
    // An empty folder holds no compose file, and the search reports this by throwing instead of
    // returning an empty list.
    assertThrows<FileNotFoundException> { findDockerComposeConfigurationFiles(dir.path) }
    File(dir, "docker-compose.yaml").writeText("services: {}")
    File(dir, "docker-compose.override.yml").writeText("services: {}")
    val files = findDockerComposeConfigurationFiles(listOf(dir.path))
    // The main file comes before the override file in the result, and the .yaml extension is found
    // as well as .yml.
    assertEquals(listOf("docker-compose.yaml", "docker-compose.override.yml"), files.map { it.fileName.toString() })
    // With nothing else given, the project name is the name of the folder holding the first file.
    assertEquals(dir.name, getDockerComposeProjectName(files[0]))
    // When no name is passed, COMPOSE_PROJECT_NAME from the given environment is used; on the next
    // line an explicit name is used even with no environment.
    assertEquals("env", getEffectiveDockerComposeProjectName(null, files, mapOf("COMPOSE_PROJECT_NAME" to "env")))
    assertEquals("given", getEffectiveDockerComposeProjectName("given", files, null))
    // A bare name counts as a named volume, while a value starting with ./ is a host path.
    assertTrue(isDockerComposeNamedVolumeBind("data"))
    assertFalse(isDockerComposeNamedVolumeBind("./data"))
    // 1.29.2 is new enough for the compose-files label and 1.24 is not.
    assertTrue(DockerComposeData.Version.from("1.29.2")!!.isComposeFilesLabelSupported())
    assertFalse(DockerComposeData.Version.from("1.24")!!.isComposeFilesLabelSupported())
    // Parsing stops at a non-numeric part: 2.x.5 gives 2.0.0, and the patch 5 after it is not
    // kept.
    assertEquals(DockerComposeData.Version(2, 0, 0), DockerComposeData.Version.from("2.x.5"))
  }
}
