/*
 * Holds the supported "up" settings and turns them into the arguments after "up". Each boolean
 * flag maps to one option, added only when true, in a fixed order. timeout and the exit-code
 * service each add an option with a value, and each scale entry adds its own --scale pair. The
 * services from the inherited list come last, after all options.
 */
package com.intellij.docker.agent.compose.cli

import com.intellij.docker.agent.cli.compose.AbstractDockerComposeCmdCliBuilder

/**
 * `docker compose up [OPTIONS] [SERVICE...]`; a flag left false and an empty or null value leave
 * their option out.
 */
class DockerComposeUpCliBuilder : AbstractDockerComposeCmdCliBuilder<DockerComposeUpCliBuilder>("up") {
  private var forcedBuild = false
  private var noDeps = false
  private var detached = false
  private var attachDependencies = false
  private var noBuild = false
  private var noStart = false
  private var removeOrphans = false
  private var forceRecreate = false
  private var renewAnonVolumes = false
  private var abortOnContainerExit = false
  private var noRecreate = false
  private var alwaysRecreate = false
  private var timeout: Int? = null
  private var exitCodeFrom: String? = null
  /**
   * LinkedHashMap keeps the scales in the order they were set, which becomes the order of the
   * --scale options; setting a service again replaces its number without moving it.
   */
  private val scaledServices = LinkedHashMap<String, Int>()

  fun withForcedBuild(forcedBuild: Boolean) = apply { this.forcedBuild = forcedBuild }
  fun withNoDeps(noDeps: Boolean) = apply { this.noDeps = noDeps }
  fun withDetached(detached: Boolean) = apply { this.detached = detached }
  fun withAttachDependencies(attachDependencies: Boolean) = apply { this.attachDependencies = attachDependencies }
  fun withNoBuild(noBuild: Boolean) = apply { this.noBuild = noBuild }
  fun withNoStart(noStart: Boolean) = apply { this.noStart = noStart }
  fun withRemoveOrphans(removeOrphans: Boolean) = apply { this.removeOrphans = removeOrphans }
  fun withForceRecreate(forceRecreate: Boolean) = apply { this.forceRecreate = forceRecreate }
  fun withRenewAnonVolumes(renewAnonVolumes: Boolean) = apply { this.renewAnonVolumes = renewAnonVolumes }
  fun withAbortOnContainerExit(abortOnContainerExit: Boolean) = apply { this.abortOnContainerExit = abortOnContainerExit }
  fun withNoRecreate(noRecreate: Boolean) = apply { this.noRecreate = noRecreate }
  fun withAlwaysRecreate(alwaysRecreate: Boolean) = apply { this.alwaysRecreate = alwaysRecreate }
  fun withTimeout(timeout: Int?) = apply { this.timeout = timeout }
  fun withExitCodeFrom(service: String?) = apply { this.exitCodeFrom = service }

  /**
   * Replaces the scales set before; each is passed as `--scale SERVICE=NUM`.
   */
  fun withScaledServices(scaledServices: Map<String, Int>) = apply {
    this.scaledServices.clear()
    this.scaledServices.putAll(scaledServices)
  }

  /**
   * Adds or replaces one service's scale and keeps the others.
   */
  fun withServiceScaled(service: String, number: Int) = apply { scaledServices[service] = number }

  override fun buildCommandParameters(): List<String> {
    val parameters = ArrayList<String>()
    if (forcedBuild) parameters.add("--build")
    if (noDeps) parameters.add("--no-deps")
    if (detached) parameters.add("--detach")
    if (attachDependencies) parameters.add("--attach-dependencies")
    if (noBuild) parameters.add("--no-build")
    if (noStart) parameters.add("--no-start")
    if (removeOrphans) parameters.add("--remove-orphans")
    if (forceRecreate) parameters.add("--force-recreate")
    if (renewAnonVolumes) parameters.add("--renew-anon-volumes")
    if (abortOnContainerExit) parameters.add("--abort-on-container-exit")
    if (noRecreate) parameters.add("--no-recreate")
    // The option name differs from the property: alwaysRecreate emits --always-recreate-deps.
    if (alwaysRecreate) parameters.add("--always-recreate-deps")
    // Only null leaves --timeout out; zero and negative values are passed through as given. For
    // example, 10 adds "--timeout", "10".
    timeout?.let {
      parameters.add("--timeout")
      parameters.add(it.toString())
    }
    // A blank name such as " " counts as null and leaves the option out.
    exitCodeFrom?.takeIf { it.isNotBlank() }?.let {
      parameters.add("--exit-code-from")
      parameters.add(it)
    }
    // For example, {web: 3, worker: 2} adds --scale web=3 --scale worker=2.
    for ((service, number) in scaledServices) {
      parameters.add("--scale")
      parameters.add("$service=$number")
    }
    parameters.addAll(services)
    return parameters
  }
}
