package com.intellij.docker.registry

/**
 * Where an image is pushed: a registry, a namespace in it, a repository and a tag, as the push dialog fills them in.
 */
class DockerRepositoryModel {
  var registry: DockerRegistryConfiguration? = null
  var namespace: String? = null
  var repository: String? = null
  var tag: String? = null
}
