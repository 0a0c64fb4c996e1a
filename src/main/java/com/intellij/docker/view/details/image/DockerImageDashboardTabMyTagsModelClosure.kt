package com.intellij.docker.view.details.image

// Orders tags by their length
internal object DockerImageDashboardTabMyTagsModelClosure : (String, String) -> Int {
  /**
   * Shorter tags sort first, so "a:1" comes before "repo:latest"; equal lengths compare as 0.
   */
  override fun invoke(tag1: String, tag2: String): Int = tag1.length.compareTo(tag2.length)
}
