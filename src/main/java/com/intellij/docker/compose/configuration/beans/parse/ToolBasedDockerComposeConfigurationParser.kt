/*
 * Parses a Docker Compose setup by running the compose CLI's `config` command and passing its
 * merged YAML output to the injected stream deserializer. The public parseBean overloads pick the
 * CLI and run the work under a synchronous progress task when called on the dispatch thread.
 * doParseBean runs `config --profiles` first, then runs `config` again with every listed profile
 * enabled. runDockerComposeConfig builds the argument list, starts the process in the first file's
 * directory, and waits with a timeout that depends on whether a progress indicator is present.
 */
package com.intellij.docker.compose.configuration.beans.parse

import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.cli.AsyncCliProcess
import com.intellij.docker.agent.cli.ProcessResult
import com.intellij.docker.agent.cli.Cli
import com.intellij.docker.agent.cli.DockerCli
import com.intellij.docker.agent.compose.beans.DockerComposeConfiguration
import com.intellij.docker.compose.cli.DockerComposeCliUtil
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.runWithProgressSynchronously
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.util.Pair
import com.intellij.util.PathUtil
import java.io.IOException
import java.io.StringReader

class ToolBasedDockerComposeConfigurationParser(private val deserializer: DockerComposeConfigurationStreamParser) : DockerComposeConfigurationParser {
  @Throws(IOException::class)
  private fun runDockerComposeConfig(cli: Cli, files: List<String>, envFilePath: String?, argsForCompose: List<String> = emptyList(), argsForConfig: List<String> = emptyList()): List<String> {
    // Compose options must come before `config`, and config options after it. For example, files
    // [a.yml, b.yml] with env file e under the docker CLI give: compose --file a.yml --file b.yml
    // --env-file e config.
    val commandLineArgs = buildList {
      if (cli is DockerCli) {
        add("compose")
      }
      for (composeFile in files) {
        add("--file")
        add(composeFile)
      }
      if (envFilePath != null) {
        add("--env-file")
        add(envFilePath)
      }
      addAll(argsForCompose)
      add("config")
      addAll(argsForConfig)
    }
    val asyncCliProcess: AsyncCliProcess<ProcessResult>
    try {
      // Relative paths in the compose files resolve against the first file's parent directory.
      // This needs a non-empty file list.
      asyncCliProcess = cli.execAsyncWithResult(commandLineArgs, workingDirectory = PathUtil.getParentPath(files.first()))
    }
    catch (e: ApiTaskException) {
      throw IOException(e)
    }
    // With a progress indicator, the wait lasts up to 60 s and stops when the user cancels.
    // Without one, it is a fixed 5 s wait.
    val processOutput = (ProgressManager.getInstance().progressIndicator)?.let { indicator ->
      asyncCliProcess.await(PROCESS_TIMEOUT_UNDER_PROGRESS_INDICATOR_IN_MILLIS, indicator::isCanceled)
    } ?: asyncCliProcess.await(NON_CANCELLABLE_PROCESS_TIMEOUT_IN_MILLIS)
    // A non-zero exit becomes an IOException that carries the full command line and stderr. On
    // success, stderr is only logged.
    if (processOutput.exitCode != 0) {
      throw IOException("Process `" + cli.exePath + " " + commandLineArgs.joinToString<String>(" ") + "` failed " + processOutput.stdErr.joinToString("\n"))
    }
    if (processOutput.stdErr.isNotEmpty()) {
      LOG.warn("""
            Process wrote something into stderr, may be precursor of a problem. ${
        processOutput.stdErr.joinToString("\n")
      }
          """.trimIndent())
    }
    return processOutput.stdOut
  }

  override fun getEssentialInfoForCaching(): Any {
    // The caching info is the path of the compose executable.
    return DockerComposeCliUtil.createDockerComposeCommandline().getExePath()
  }

  @Throws(IOException::class)
  override fun parseBean(dockerComposeFilePaths: List<String>): DockerComposeConfiguration {
    return parseBean(dockerComposeFilePaths, null, DockerComposeCliUtil.composeCliOrDockerIfV2())
  }

  override fun parseBean(dockerComposeAndEnvFilePaths: Pair<List<String>, String?>): DockerComposeConfiguration {
    return parseBean(dockerComposeAndEnvFilePaths.getFirst(), dockerComposeAndEnvFilePaths.getSecond(), DockerComposeCliUtil.composeCliOrDockerIfV2())
  }

  @Throws(IOException::class)
  fun parseBean(dockerComposeFilePaths: List<String>, envFilePath: String?, cli: Cli): DockerComposeConfiguration {
    LOG.assertTrue(dockerComposeFilePaths.isNotEmpty(), "Got empty dockerComposeFilePatchs")
    // On the dispatch thread, the CLI calls run under a titled progress task, and its IOException
    // is passed on to the caller.
    if (ApplicationManager.getApplication().isDispatchThread) {
      return runWithProgressSynchronously<DockerComposeConfiguration, IOException>(
        DockerBundle.message("ToolBasedDockerComposeConfigurationParser.progress.title")) {
        doParseBean(cli, dockerComposeFilePaths, envFilePath)
      }
    }
    else {
      return doParseBean(cli, dockerComposeFilePaths, envFilePath)
    }
  }

  @Throws(IOException::class)
  private fun doParseBean(cli: Cli, dockerComposeFilePaths: List<String>, envFilePath: String?): DockerComposeConfiguration {

    // Any failure while listing profiles is swallowed, and parsing goes on with no profiles. Each
    // non-blank output line counts as one profile name.
    val profiles = runCatching {
      runDockerComposeConfig(cli, dockerComposeFilePaths, envFilePath, argsForConfig = listOf("--profiles"))
      .joinToString("").lines().filter(String::isNotBlank)
    }.getOrElse {
      // listing profiles failed; go on without any
      emptyList()
    }

    // Profiles [dev, test] become --profile dev --profile test before `config`, so services tied
    // to any profile appear in the parsed configuration.
    val config = runDockerComposeConfig(cli, dockerComposeFilePaths, envFilePath, argsForCompose = profiles.flatMap { listOf("--profile", it) }).joinToString("")
    return deserializer.parseBean(StringReader(config))
  }

  companion object {
    private val LOG = Logger.getInstance(ToolBasedDockerComposeConfigurationParser::class.java)
    private const val NON_CANCELLABLE_PROCESS_TIMEOUT_IN_MILLIS: Long = 5000
    private const val PROCESS_TIMEOUT_UNDER_PROGRESS_INDICATOR_IN_MILLIS: Long = 60000
  }
}
