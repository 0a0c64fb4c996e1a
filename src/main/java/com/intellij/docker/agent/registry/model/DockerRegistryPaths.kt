package com.intellij.docker.agent.registry.model

import com.intellij.util.text.nullize

/**
 * The path images of this namespace are pushed and pulled by, e.g. "registry.example.com/namespace".
 */
fun DockerRegistry.Namespace.getFullPath(): String =
  registry.addresses.registryAddress.address + (name.nullize()?.let { "/$it" } ?: "")

/**
 * e.g. "registry.example.com/namespace/repository"
 */
fun DockerRegistry.Repository.getFullPath(): String = "${namespace.getFullPath()}/$name"

/**
 * The image name of this tag, e.g. "registry.example.com/namespace/repository:tag".
 */
fun DockerRegistry.Tag.getFullPath(): String = "${repository.getFullPath()}:$name"
