package com.intellij.docker.agent.cli.compose

import com.intellij.docker.agent.util.CommandLineData
import java.nio.file.Path

/**
 * Builds the parameters of one `docker compose` command: the global options (files, project name,
 * env file, profiles, compatibility), then the command word, then the command's own options and
 * arguments. The engine is chosen through the environment (DOCKER_HOST and the TLS variables).
 */
abstract class AbstractDockerComposeCmdCliBuilder<T : AbstractDockerComposeCmdCliBuilder<T>>(private val command: String) {
  private val files = ArrayList<Path>()
  private var projectName: String? = null
  private var envFile: String? = null
  private val profiles = ArrayList<String>()
  private var compatibilityMode = false
  private val environment = LinkedHashMap<String, String>()
  protected val services: MutableList<String> = ArrayList()

  @Suppress("UNCHECKED_CAST")
  protected fun self(): T = this as T

  /**
   * Replaces the files set before; each is passed as `-f FILE` in the order given.
   */
  fun withFiles(files: List<Path>): T = self().also {
    this.files.clear()
    this.files.addAll(files)
  }

  /**
   * A null or blank name leaves `-p` out, so compose derives the name itself.
   */
  fun withProjectName(projectName: String?): T = self().also { this.projectName = projectName }

  fun withEnvFile(envFile: String?): T = self().also { this.envFile = envFile }

  fun withProfiles(profiles: List<String>): T = self().also {
    this.profiles.clear()
    this.profiles.addAll(profiles)
  }

  fun withCompatibilityMode(compatibilityMode: Boolean): T = self().also { this.compatibilityMode = compatibilityMode }

  fun withServices(vararg services: String): T = self().also {
    this.services.clear()
    this.services.addAll(services)
  }

  fun withEnvironment(name: String, value: String): T = self().also { environment[name] = value }

  fun withEnvironment(environment: Map<String, String>?): T = self().also { environment?.let { this.environment.putAll(it) } }

  fun withDockerHost(host: String): T = withEnvironment("DOCKER_HOST", host)

  fun withDockerCertPath(certPath: String): T = withEnvironment("DOCKER_CERT_PATH", certPath)

  fun withDockerTlsVerify(tlsVerify: String): T = withEnvironment("DOCKER_TLS_VERIFY", tlsVerify)

  /**
   * The command's options and arguments, after the command word.
   */
  protected abstract fun buildCommandParameters(): List<String>

  fun build(): CommandLineData {
    val parameters = ArrayList<String>()
    for (file in files) {
      parameters.add("-f")
      parameters.add(file.toString())
    }
    projectName?.takeIf { it.isNotBlank() }?.let {
      parameters.add("-p")
      parameters.add(it)
    }
    envFile?.takeIf { it.isNotBlank() }?.let {
      parameters.add("--env-file")
      parameters.add(it)
    }
    for (profile in profiles) {
      parameters.add("--profile")
      parameters.add(profile)
    }
    if (compatibilityMode) parameters.add("--compatibility")
    parameters.add(command)
    parameters.addAll(buildCommandParameters())
    return CommandLineData(parameters, LinkedHashMap(environment))
  }
}
