/*
 * Checks SwaggerCodegenRunConfiguration: its settings editor, its persistence, the generator
 * command line it yields and its checks. Setup writes a small OpenAPI 3.0.3 specification and
 * builds a template configuration for markdown output with two generation parameters. The tests
 * then round-trip it through the fragment settings editor and through writeExternal and
 * readExternal. They compare buildParametersFromConfiguration with the argument lists of OpenAPI
 * Generator and Swagger Codegen 2, and run a real generator jar. Each test mutates the one
 * configuration built in setup, and the checkConfiguration test relies on the order of its own
 * changes.
 */
package com.intellij.swagger.core.codegen

import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.execution.configurations.RuntimeConfigurationWarning
import com.intellij.openapi.project.ProjectManager
import host.HostProject
import org.jdom.Element
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit

class CodegenCommandLineTest {
  @TempDir
  lateinit var dir: Path
  private lateinit var project: HostProject
  private lateinit var configuration: SwaggerCodegenRunConfiguration

  @BeforeEach
  fun open() {
    project = HostProject(dir)
    ProjectManager.getInstance().projectOpened(project)
    Files.writeString(dir.resolve("api.yaml"), """
      openapi: 3.0.3
      info: {title: Pets, version: '1'}
      paths:
        /pets:
          get:
            responses:
              '200': {description: ok}
    """.trimIndent())
    configuration = SwaggerCodegenConfigurationType().factory.createTemplateConfiguration(project).apply {
      language = "markdown"
      specificationPath = dir.resolve("api.yaml").toString()
      generateToPath = dir.resolve("gen").toString()
      // The second parameter has no name. In both command-line tests only the named parameter
      // yields an argument, and "dropped" never appears.
      generationParameters = listOf(CliArgumentViewModel("sortParamsByRequiredFlag", "true"), CliArgumentViewModel(null, "dropped"))
    }
  }

  @AfterEach
  fun close() {
    ProjectManager.getInstance().closeAndDispose(project)
  }

  @Test
  fun `the settings editor shows a configuration and writes what it shows back`() {
    // resetFrom loads the configuration into the editor, and applyTo writes the editor's fields
    // into a fresh template configuration. Equal fields on both sides mean nothing is lost on the
    // way through the UI.
    val editor = configuration.configurationEditor as com.intellij.swagger.core.codegen.ui.SwaggerCodegenFragmentSettingsEditor
    editor.resetFrom(configuration)
    val copy = SwaggerCodegenConfigurationType().factory.createTemplateConfiguration(project)
    editor.applyTo(copy)
    assertEquals("OpenAPI/Swagger Code Generator", SwaggerCodegenConfigurationType().displayName)

    assertEquals(listOf(configuration.specificationPath, configuration.generateToPath, "markdown"), listOf(copy.specificationPath, copy.generateToPath, copy.language))
    assertEquals(configuration.generatorType, copy.generatorType)
    // The lists are compared whole, so the editor must also keep the nameless parameter.
    assertEquals(configuration.generationParameters, copy.generationParameters)
  }

  @Test
  fun `a configuration's settings are written and read back into a fresh one`() {
    configuration.apply {
      generatorType = SwCodeGeneratorType.SWAGGER_CODEGEN_V3
      customTemplatesPath = dir.resolve("templates").toString()
      jdkPath = dir.resolve("jdk/bin/java").toString()
    }
    // The configuration is written into a bare JDOM element and read into a fresh configuration.
    // The list below covers every field set in setup and just above.
    val element = Element("configuration")
    configuration.writeExternal(element)
    val read = SwaggerCodegenConfigurationType().factory.createTemplateConfiguration(project).apply { readExternal(element) }

    assertEquals(listOf(SwCodeGeneratorType.SWAGGER_CODEGEN_V3, "markdown", configuration.specificationPath, configuration.customTemplatesPath,
                        configuration.generateToPath, configuration.jdkPath, configuration.generationParameters),
                 listOf(read.generatorType, read.language, read.specificationPath, read.customTemplatesPath, read.generateToPath, read.jdkPath,
                        read.generationParameters))
  }

  /** The real generator from the local Maven repository, fetched with Maven when missing. */
  private fun generatorJar(): Path {
    val version = "7.27.0"
    // The path follows the local Maven repository layout: group folders, artifact, version, then
    // the jar.
    val jar = Path.of(System.getProperty("user.home"), ".m2/repository/org/openapitools/openapi-generator-cli/$version/openapi-generator-cli-$version.jar")
    if (!Files.exists(jar)) {
      val fetched = runCatching {
        // dependency:get with -Dtransitive=false fetches only this jar. waitFor with a timeout
        // reports whether the process ended, not its exit code, and runCatching turns a missing
        // mvn into false.
        ProcessBuilder("mvn", "-q", "dependency:get", "-Dartifact=org.openapitools:openapi-generator-cli:$version", "-Dtransitive=false")
          .inheritIO().start().waitFor(10, TimeUnit.MINUTES)
      }.getOrDefault(false)
      // Because the exit code is never read, the jar's presence is checked as well. assumeTrue
      // skips the test, rather than failing it, when there is no jar.
      assumeTrue(fetched && Files.exists(jar), "no generator jar")
    }
    return jar
  }

  @Test
  fun `a generator jar runs on the command line built from the configuration`() {
    val jar = generatorJar().toString()
    val arguments = buildParametersFromConfiguration(configuration, jar)

    // For the default generator type the list is "-jar" and the jar path, "generate", "-g" with
    // the language, "-i" with the specification, "-o" with the output folder. Each named parameter
    // follows as --additional-properties=name=value, so sortParamsByRequiredFlag/true gives
    // "--additional-properties=sortParamsByRequiredFlag=true".
    assertEquals(listOf("-jar", jar, "generate", "-g", "markdown", "-i", configuration.specificationPath, "-o", configuration.generateToPath,
                        "--additional-properties=sortParamsByRequiredFlag=true"), arguments.toList())

    // Setup never sets jdkPath, so the template configuration's own value is used as the java
    // launcher.
    val process = ProcessBuilder(configuration.jdkPath, *arguments).redirectErrorStream(true).start()
    // Error output is merged into standard output, and all of it is read before waitFor so the
    // child cannot block on a full pipe. The text becomes the failure message.
    val output = process.inputStream.bufferedReader().readText()
    assertEquals(0, process.waitFor(), output)
    // The markdown generator writes README.md at the top of the output folder.
    assertTrue(Files.exists(dir.resolve("gen/README.md")), output)
  }

  @Test
  fun `Swagger Codegen gets its own language flag and each property as a system property`() {
    configuration.generatorType = SwCodeGeneratorType.SWAGGER_CODEGEN_V2
    configuration.customTemplatesPath = dir.resolve("templates").toString()

    // Swagger Codegen 2 takes "-l" instead of "-g" and puts "-t" with the templates path between
    // the specification and the output. Each parameter becomes a system property, so
    // sortParamsByRequiredFlag/true becomes "-DsortParamsByRequiredFlag=true".
    assertEquals(listOf("-jar", "g.jar", "generate", "-l", "markdown", "-i", configuration.specificationPath,
                        "-t", configuration.customTemplatesPath, "-o", configuration.generateToPath, "-DsortParamsByRequiredFlag=true"),
                 buildParametersFromConfiguration(configuration, "g.jar").toList())
  }

  @Test
  fun `a configuration is checked for its Java, specification, generator version, language and properties`() {
    // The configuration from setup passes without any exception.
    configuration.checkConfiguration()

    // failure applies its change to the shared configuration and leaves it in place. Each line
    // after a failure sets the field back before the next field is checked.
    fun failure(change: SwaggerCodegenRunConfiguration.() -> Unit): RuntimeConfigurationException =
      assertThrows<RuntimeConfigurationException> { configuration.apply(change).checkConfiguration() }

    assertTrue(failure { jdkPath = dir.resolve("no-java").toString() } is RuntimeConfigurationError)
    // The java path is reset to the default distribution's launcher, so the checks that follow
    // reach the specification.
    configuration.jdkPath = getDefaultJavaDistribution().executablePath
    assertTrue(failure { specificationPath = dir.resolve("missing.yaml").toString() } is RuntimeConfigurationError)
    // A folder given as the specification is an error, just like a file that does not exist.
    assertTrue(failure { specificationPath = dir.toString() } is RuntimeConfigurationError)
    configuration.specificationPath = dir.resolve("api.yaml").toString()
    assertTrue(failure { language = "no-such-language" } is RuntimeConfigurationError)
    configuration.language = "markdown"
    assertTrue(failure { generationParameters = listOf(CliArgumentViewModel("noSuchProperty", "1")) } is RuntimeConfigurationError)
    // Swagger Codegen 2 takes no OpenAPI 3 specification, but may still be run
    assertTrue(failure { generatorType = SwCodeGeneratorType.SWAGGER_CODEGEN_V2 } is RuntimeConfigurationWarning)
  }
}
