/*
 * Runs the configured code generator as an external Java process and then hands its output to
 * importers. startProcess first downloads the generator jar in a cancellable background step.
 * createCommandLine then does a test run with "version", checks the JDK path and creates the
 * output directory before it builds the real command line. Any failed check stops the launch with
 * a CantRunException. When the process exits with code 0, a listener finds the output directory,
 * runs the implicit importers and offers the others in a success notification.
 */
package com.intellij.swagger.core.codegen

import com.intellij.execution.CantRunException
import com.intellij.execution.configurations.CommandLineState
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.ColoredProcessHandler
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessOutput
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.util.ExecUtil
import com.intellij.openapi.application.ex.ApplicationUtil
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.swagger.core.SwDownloadManager
import com.intellij.swagger.core.SwDownloadableFileType
import com.intellij.swagger.core.SwaggerBundle.message
import com.intellij.swagger.core.codegen.autoImport.GeneratedCodeProcessor
import com.intellij.swagger.core.notifications.SwaggerNotifications
import com.intellij.util.io.createDirectories
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

class SwaggerCodegenState(
  private val configuration: SwaggerCodegenRunConfiguration,
  environment: ExecutionEnvironment?
) : CommandLineState(environment) {
  /**
   * The checks run in a fixed order: the version test run, then the JDK path, then the output
   * directory. A null test result, as with a blank path or a failed execution, passes the first
   * check; a blank JDK path is then caught by the second.
   */
  private fun createCommandLine(swaggerCodegenJar: VirtualFile): GeneralCommandLine {
    val stdErr = performInBackground {
      val swaggerCodegenVersionCliParametersArray = CliCommand()
        .addSingleWordArgument("version")
        .asStringArray()
      testRunCodegen(swaggerCodegenJar.path, findJdkPathByShortName(configuration.jdkPath), swaggerCodegenVersionCliParametersArray)?.stderr
    }

    // any error output of the version check means the generator can't be run
    if (!stdErr.isNullOrEmpty()) {
      throw CantRunException(message("run.configuration.codegen.validation.generator.not.downloaded"))
    }

    val jdkPath = findJdkPathByShortName(configuration.jdkPath).let {
      if (it.isBlank()) {
        throw CantRunException(message("run.configuration.codegen.validation.no.jdk"))
      }

      it
    }

    // The output directory has to exist before the generator starts writing into it.
    if (!ensureDirectoriesExist(configuration)) {
      throw CantRunException(message("run.configuration.codegen.validation.directories.not.created"))
    }

    return GeneralCommandLine()
      .withExePath(jdkPath)
      .withWorkDirectory(configuration.workingDirectory)
      .withParameters(*buildParametersFromConfiguration(configuration, swaggerCodegenJar.path))
  }

  override fun startProcess(): OSProcessHandler {
    // The download runs through performInBackground so that the wait can be cancelled. A null or
    // invalid file stops the launch before any command line is built.
    val swaggerCodegenJar = performInBackground {
      SwDownloadManager.downloadFile(
        configuration.generatorType.url,
        SwDownloadableFileType.SWAGGER_CODEGEN_JAR,
        ProgressManager.getGlobalProgressIndicator(),
        false
      )
    }

    if (swaggerCodegenJar == null || !swaggerCodegenJar.isValid) {
      throw CantRunException(message("run.configuration.codegen.validation.generator.not.downloaded"))
    }

    val osProcessHandler = ColoredProcessHandler(createCommandLine(swaggerCodegenJar))
    // Importing happens only after a zero exit code and only when the output directory is present.
    osProcessHandler.addProcessListener(object : ProcessAdapter() {
      override fun processTerminated(event: ProcessEvent) {
        super.processTerminated(event)
        val generatedDir = findGeneratedDirectoryOrNull(event) ?: return
        if (generatedDir.exists()) {
          processGeneratedFiles(generatedDir, configuration.project)
        }
      }
    })
    return osProcessHandler
  }

  /**
   * Creates generateToPath together with any missing parents. An IOException is logged and turned
   * into false, which the caller converts into a CantRunException.
   */
  private fun ensureDirectoriesExist(configuration: SwaggerCodegenRunConfiguration): Boolean {
    return try {
      val generateToDirectoryPath = Path.of(configuration.generateToPath)
      if (!Files.exists(generateToDirectoryPath)) {
        generateToDirectoryPath.createDirectories()
      }
      true
    }
    catch (exception: IOException) {
      Logger.getInstance(SwaggerCodegenState::class.java).warn("Unable to create directory for generated code", exception)
      false
    }
  }

  private fun processGeneratedFiles(generatedRoot: VirtualFile, project: Project) {
    // Importers that accept the root are split by shouldInvokeImplicitly. The true group runs
    // right away, and the false group goes to the notification as options. Either group may be
    // missing, hence the null handling below.
    val importers = GeneratedCodeProcessor.EP_NAME.extensionList
      .filter { it.canImport(generatedRoot, project) }
      .groupBy(GeneratedCodeProcessor::shouldInvokeImplicitly)

    importers[true]?.forEach {
      it.importToProject(generatedRoot, project)
    }

    SwaggerNotifications.notifySuccessfulGenerationWithOptions(generatedRoot, importers[false] ?: listOf(), project)
  }

  private fun findGeneratedDirectoryOrNull(event: ProcessEvent): VirtualFile? {
    // The refresh flag lets the virtual file system see files that the external process has just
    // written.
    return if (event.exitCode == 0) VfsUtil.findFile(Paths.get(configuration.generateToPath), true) else null
  }

  @Suppress("UnstableApiUsage")
  private fun testRunCodegen(
    generatorPath: String, javaPath: String, parameters: Array<String>
  ): ProcessOutput? {
    // A blank path gives null, which the caller treats as having no error output.
    if (javaPath.isBlank() || generatorPath.isBlank()) {
      return null
    }

    val parameterizedJar: Array<String> = buildGeneratorLaunchCommand(generatorPath)

    // The test run uses the jar's own folder as its working directory. Any exception from the
    // execution also becomes null.
    val workDir = File(generatorPath).parent
    val command = arrayOf(javaPath, *parameterizedJar, *parameters)
    val commandLine = GeneralCommandLine(*command).withWorkDirectory(workDir)
    return kotlin.runCatching { ExecUtil.execAndGetOutput(commandLine) }.getOrNull()
  }

  @Suppress("UnstableApiUsage")
  private fun <T> performInBackground(operation: () -> T): T {
    return ApplicationUtil.runWithCheckCanceled(
      { operation.invoke() },
      EmptyProgressIndicator.notNullize(ProgressManager.getInstance().progressIndicator)
    )
  }
}
