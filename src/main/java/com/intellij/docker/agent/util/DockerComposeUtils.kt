package com.intellij.docker.agent.util

import com.fasterxml.jackson.core.type.TypeReference
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.cli.DockerCli
import com.intellij.docker.agent.compose.beans.DockerComposeConfiguration
import com.intellij.docker.agent.compose.beans.DockerComposeDeserializer
import com.intellij.docker.agent.compose.beans.DockerComposeServiceBase
import com.intellij.docker.agent.compose.beans.v1.DockerComposeConfigurationV1
import com.intellij.docker.agent.compose.beans.v1.DockerComposeServiceV1
import com.intellij.docker.agent.compose.beans.v2.DockerComposeConfigurationV2
import com.intellij.docker.agent.compose.beans.v2.DockerComposeServiceV2

import java.io.File
import java.io.FileNotFoundException
import java.io.IOError
import java.io.IOException
import java.io.StringReader
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.stream.Collectors
import java.util.stream.Stream

import org.jetbrains.annotations.Contract
import org.jetbrains.annotations.NonNls

/**
 * Docker container labels used to hold compose metadata; set by Docker Compose.
 */
const val COMPOSE_SERVICE_LABEL_KEY = "com.docker.compose.service"
const val COMPOSE_PROJECT_LABEL_KEY = "com.docker.compose.project"
const val COMPOSE_FILES_LABEL_KEY = "com.docker.compose.project.config_files"
const val COMPOSE_WORKING_DIR_LABEL_KEY = "com.docker.compose.project.working_dir"
const val COMPOSE_VERSION = "com.docker.compose.version"

/**
 * URL schemas; [fixApiUrlSchema] rewrites HTTP(S) API URLs to [TCP_URL_SCHEMA].
 */
private const val HTTP_URL_SCHEMA = "http://"
private const val HTTPS_URL_SCHEMA = "https://"
private const val TCP_URL_SCHEMA = "tcp://"

private val COMMA_REGEX = Regex(",")

val DOCKER_COMPOSE_SUPPORTED_FILENAMES: List<String> = listOf("docker-compose.yml", "docker-compose.yaml")

@NonNls
private val DOCKER_COMPOSE_OVERRIDE_FILENAME = "docker-compose.override.yml"

@NonNls
private val DEFAULT_DOCKER_COMPOSE_PROJECT_NAME = "default"

@NonNls
const val COMPOSE_PROJECT_NAME_ENV_VAR = "COMPOSE_PROJECT_NAME"

private const val WSL_MNT_ROOT = "/mnt/"

/**
 * Ensures the url schema is [TCP_URL_SCHEMA]
 */
fun String.fixApiUrlSchema() = when {
  this.startsWith(HTTP_URL_SCHEMA) -> TCP_URL_SCHEMA + this.substring(7)
  this.startsWith(HTTPS_URL_SCHEMA) -> TCP_URL_SCHEMA + this.substring(8)
  else -> this
}

fun DockerAgentContainer.getComposeData(): DockerComposeData? {
  val labels = this.containerLabels
  // A container without project, service or version labels, or with a version that cannot be
  // parsed, is not treated as part of a compose project.
  val composeProjectLabel = labels[COMPOSE_PROJECT_LABEL_KEY] ?: return null
  val composeServiceLabel = labels[COMPOSE_SERVICE_LABEL_KEY] ?: return null
  val composeVersionLabel = labels[COMPOSE_VERSION] ?: return null
  // With no working-directory label, relative compose file names are resolved against an empty
  // prefix, so they end up starting with the separator.
  val composeWorkingDirLabel = labels[COMPOSE_WORKING_DIR_LABEL_KEY] ?: ""
  val composeFilesLabel = labels[COMPOSE_FILES_LABEL_KEY]
  // The files label holds a comma-separated list; when it is absent the set of files is empty
  // rather than null.
  val composeFiles = composeFilesLabel?.split(
    COMMA_REGEX).orEmpty().map { getComposeFilePath(it, composeWorkingDirLabel) }
  val composeVersion = DockerComposeData.Version.from(composeVersionLabel) ?: return null

  return DockerComposeData(
    composeServiceLabel, composeProjectLabel, composeWorkingDirLabel,
    composeFiles.asSequence().map(PathnameToFile).toSet(), composeVersion)
}

private fun getComposeFilePath(originPath: String, workingDirPath: String): String {
  if (Platform.isWindows()) {
    if (isWindowsAbsolutePath(originPath)) return originPath
    if (originPath.startsWith(WSL_MNT_ROOT)) {
      // Only "/mnt/<letter>" or "/mnt/<letter>/..." maps to a drive; any other path under /mnt/ is
      // kept unchanged instead of being joined to the working directory.
      return getWindowsPath(originPath) ?: return originPath
    }
    // On Windows a relative name is joined to the working directory and converted to
    // system-dependent separators, while elsewhere system-independent separators are used.
    return toSystemDependentName(workingDirPath + File.separatorChar + originPath)
  }

  return when {
    File(originPath).isAbsolute -> originPath
    else -> toSystemIndependentName(workingDirPath + File.separatorChar + originPath)
  }
}

private fun getWindowsPath(wslPath: String): String? {
  var slashIndex = WSL_MNT_ROOT.length
  // The character right after "/mnt/" must be a letter, and the next character must be "/" or the
  // end of the string, so "/mnt/c/app/x.yml" maps to "C:\app\x.yml" and "/mnt/cd/x" maps to
  // nothing.
  if (slashIndex < wslPath.length && Character.isLetter(wslPath[slashIndex])) {
    slashIndex++
    if (slashIndex >= wslPath.length || wslPath[slashIndex] == '/') {
      val diskLetter = Character.toUpperCase(wslPath[slashIndex - 1])
      // For "/mnt/c" with no trailing slash the substring is empty, giving "C:".
      return (diskLetter + ":" + wslPath.substring(slashIndex))
        .replace('/', File.separatorChar)
        .replace('\\', File.separatorChar)
    }
  }
  return null
}


fun DockerComposeData.Version.isComposeFilesLabelSupported(): Boolean {
  // The files label is only read when the compose version is at least 1.25.0.
  return this >= DockerComposeData.Version(1, 25, 0)
}

@Contract("null -> null; !null -> !null")
fun escapeDollarSigns(string: String?): String? = string?.replace("\\$".toRegex(), "\\$\\$")

@Suppress("UNCHECKED_CAST")
@Contract("null -> null; !null -> !null")
fun escapeDollarSigns(envs: Map<String, String>?): Map<String, String>? =
  envs?.asSequence()?.associateBy({ escapeDollarSigns(it.key) }, { escapeDollarSigns(it.value) }) as Map<String, String>?

@Suppress("UNCHECKED_CAST")
@Contract("null -> null; !null -> !null")
fun escapeDollarSigns(command: Array<String>?): Array<String>? =
  command?.map { escapeDollarSigns(it) }?.toTypedArray() as Array<String>?

/**
 * If the first of [configurationPathNames] is a directory, the configuration files are looked up in it
 * and the remaining elements are ignored.
 * Otherwise, [configurationPathNames] is a list of configuration files: the first one is returned as is,
 * the rest are converted and filtered.
 */
@Throws(FileNotFoundException::class)
fun findDockerComposeConfigurationFiles(configurationPathNames: List<String>): List<Path> {
  // Index 0 is read next, so an empty list is rejected up front.
  require(configurationPathNames.isNotEmpty()) { "Configuration path name list must not be empty" }
  val mainConfigurationPathname = configurationPathNames[0]
  return if (Files.isDirectory(Paths.get(mainConfigurationPathname))) {
    findDockerComposeConfigurationFiles(mainConfigurationPathname)
  }
  else {
    // The main file is kept even when it does not exist; only the additional entries are passed
    // through the filter.
    Stream.concat(Stream.of(Paths.get(mainConfigurationPathname)),
                  configurationPathNames.stream()
                    .skip(1)
                    .map(PathnameToPath)
                    .filter(PathExists))
      .collect(Collectors.toList())
  }
}

/**
 * Find a docker compose configuration file, using [configurationPathname] as an anchor.
 * In the returned list the last file overrides the previous one.
 *
 * If [configurationPathname] corresponds to a directory, then attempt to find, in this directory, a configuration file named `docker-compose.yml`;
 * if it does not exist, then search for `docker-compose.yaml`. An existing `docker-compose.override.yml` next to it is appended.
 *
 * If [configurationPathname] corresponds to a file, then return it as is;
 * if it is neither a directory nor a file, [FileNotFoundException] is thrown.
 */
@Throws(FileNotFoundException::class)
fun findDockerComposeConfigurationFiles(configurationPathname: String): List<Path> {
  val path = Paths.get(configurationPathname)
  return if (Files.isDirectory(path)) {
    val configurationPath = findDockerComposeConfigurationPath(path)
    val overrideConfiguration = configurationPath.resolveSibling(
      DOCKER_COMPOSE_OVERRIDE_FILENAME)
    // The override file is looked up next to the main file that was found and is appended last so
    // that it overrides it.
    if (Files.isRegularFile(overrideConfiguration)) {
      listOf(configurationPath, overrideConfiguration)
    }
    else {
      listOf(configurationPath)
    }
  }
  else if (Files.isRegularFile(path)) listOf(path)
  else throw FileNotFoundException("Neither folder nor file \"$path\" exists")
}

/**
 * Find a docker compose configuration file, using [folder] as an anchor.
 *
 * This directory is searched for a configuration file named `docker-compose.yml`, then `docker-compose.yaml`.
 */
@Throws(FileNotFoundException::class)
private fun findDockerComposeConfigurationPath(folder: Path): Path {
  // List order sets priority: "docker-compose.yml" wins over "docker-compose.yaml" when both
  // exist.
  for (filename in DOCKER_COMPOSE_SUPPORTED_FILENAMES) {
    val configurationPath = folder.resolve(filename)
    if (Files.isRegularFile(configurationPath)) {
      return configurationPath
    }
  }
  throw FileNotFoundException(
    """
      Can't find a suitable configuration file in this directory. 
      Supported filenames: ${DOCKER_COMPOSE_SUPPORTED_FILENAMES.joinToString(", ")}
    """.trimIndent()
  )
}

fun getDockerComposeProjectName(composeFilePath: Path): String {
  val absoluteComposeFile = composeFilePath.toAbsolutePath()
  // The project name is the name of the folder holding the file; a file with no parent directory,
  // such as a filesystem root, gives "default".
  return absoluteComposeFile.parent?.fileName?.toString() ?: DEFAULT_DOCKER_COMPOSE_PROJECT_NAME
}

fun getDockerComposeDefaultWorkDir(configurationFilePaths: List<Path>): Path? {
  val mainConfigurationFilePath = configurationFilePaths.firstOrNull() ?: return null
  return try {
    // toAbsolutePath can throw IOError when the current directory cannot be resolved.
    mainConfigurationFilePath.toAbsolutePath().parent
  }
  catch (e: IOError) {
    // The absolute path could not be resolved, fall back to the plain parent
    mainConfigurationFilePath.parent
  }
}

/**
 * Get effective name of a docker compose project.
 * An explicit [projectName] has the highest priority.
 * Otherwise, either COMPOSE_PROJECT_NAME environment variable or name of the directory containing a configuration file is used.
 */
fun getEffectiveDockerComposeProjectName(projectName: String?, configurationFilePaths: List<Path>, envs: Map<String, String>?): String? {
  return getEffectiveDockerComposeProjectName(projectName, getDockerComposeDefaultWorkDir(configurationFilePaths), envs)
}

/**
 * Get effective name of a docker compose project, according to the workingDirectory and environment variables
 * Returns [projectName] by default if not null
 */
fun getEffectiveDockerComposeProjectName(projectName: String?, workDir: Path?, envs: Map<String, String>?): String? {
  // Priority order: explicit name, then the COMPOSE_PROJECT_NAME entry in envs, then the working
  // directory name, which may be null.
  if (projectName != null) return projectName
  val envProjectName: String? = envs?.get(COMPOSE_PROJECT_NAME_ENV_VAR)
  if (envProjectName != null) return envProjectName
  return workDir?.fileName?.toString()
}

fun isDockerComposeNamedVolumeBind(bindPath: String): Boolean {
  // Trimming removes every character up to and including space, which covers control characters as
  // well.
  val path = bindPath.trim { it <= ' ' }
  if (path.isEmpty()) return false
  if (isWindowsAbsolutePath(path)) return false
  if (path.startsWith("/")) return false
  if (path.startsWith("~")) return false
  if (path.startsWith(".")) return false
  // Anything that is not absolute, home-relative ("~") or relative ("."), such as "data", is taken
  // to be a named volume.
  return true
}

/**
 * This is false on every other OS, so Windows drive paths are only recognised when running on
 * Windows.
 */
private fun isWindowsAbsolutePath(path: String) = Platform.isWindows() && path.isNotEmpty() && File(path).isAbsolute

fun DockerCli.composeConfig(files: List<String>, workingDir: String? = null): DockerComposeConfiguration {
  val fileArgs = files.flatMap { listOf("-f", it) }.toTypedArray()
  val execProfiles = this.execAsyncWithResult(
    listOf("compose", *fileArgs, "config", "--profiles"),
    workingDirectory = workingDir).await()
  // A non-zero exit stops here and the second command is not run; stderr lines are joined with
  // spaces into the message.
  if (execProfiles.exitCode != 0) {
    throw IOException(execProfiles.stdErr.joinToString(" "))
  }
  // The profiles output may arrive split across chunks, so it is joined before being split into
  // lines; blank lines are dropped so that no empty "--profile" argument is passed.
  val profiles: List<String> = execProfiles.stdOut.joinToString("").lines().filter { it.isNotBlank() }

  // Every declared profile is enabled so that the resolved configuration also lists services that
  // are only active under a profile.
  val execConfig = this.execAsyncWithResult(
    listOf("compose", *fileArgs, "config", *profiles.flatMap { listOf("--profile", it) }.toTypedArray()),
    workingDirectory = workingDir).await()
  if (execConfig.exitCode != 0) {
    throw IOException(execConfig.stdErr.joinToString(" "))
  }

  val mapper = DockerComposeDeserializer.mapper
  return mapper.readValue(StringReader(execConfig.stdOut.joinToString("")), object : TypeReference<DockerComposeConfiguration>() {})
}

fun DockerComposeConfiguration.getServices(): Map<String, DockerComposeServiceBase> {
  return accept(object : DockerComposeConfiguration.Visitor<Map<String, DockerComposeServiceBase>> {
    override fun visit(configuration: DockerComposeConfigurationV1): Map<String, DockerComposeServiceV1> {
      return configuration.services
    }

    override fun visit(configuration: DockerComposeConfigurationV2): Map<String, DockerComposeServiceV2> {
      return configuration.services
    }
  })
}

fun DockerComposeConfiguration.getServiceNames(): Set<String> {
  return this.getServices().keys
}
