/*
 * Holds a Docker image as a repository name paired with a tag.
 */
package com.intellij.docker.image

internal data class Image(val Repository: String, val Tag: String)
