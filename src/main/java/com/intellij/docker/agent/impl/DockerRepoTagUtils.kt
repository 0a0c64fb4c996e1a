package com.intellij.docker.agent.impl

import com.intellij.docker.agent.DockerRepoTag
import java.util.Locale

private val INVALID_PATH_CHARS = Regex("[^a-z0-9._/-]+")
private val INVALID_TAG_CHARS = Regex("[^A-Za-z0-9_.-]+")

/**
 * A reference Docker accepts: the repository lower-cased with invalid characters turned to "-",
 * and the tag cut to 128 valid characters.
 */
fun DockerRepoTag.toValidDockerRepoTag(): DockerRepoTag {
  val repository = (repository ?: "").lowercase(Locale.ENGLISH).replace(INVALID_PATH_CHARS, "-").trim('-', '.', '_').ifEmpty { "image" }
  val namespace = namespace?.lowercase(Locale.ENGLISH)?.replace(INVALID_PATH_CHARS, "-")
  val tag = tag?.replace(INVALID_TAG_CHARS, "-")?.take(128)?.trimStart('.', '-')?.ifEmpty { null }
  return DockerRepoTag(domain, namespace, repository, tag)
}
