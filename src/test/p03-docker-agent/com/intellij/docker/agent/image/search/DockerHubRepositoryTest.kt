/*
 * Parses one Docker Hub search page with DockerSearchContext.parseJSON into SinglePage and checks
 * how each entry becomes a DockerSearch.Result.
 */
package com.intellij.docker.agent.image.search

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class DockerHubRepositoryTest {
  @Test
  fun `hub search pages map to search results`() {
    // The unknown extra field, and star_count missing from the second entry, must not break
    // parsing.
    val page = DockerSearchContext().parseJSON("""
      {"count": 2, "next": null, "results": [
        {"name": "nginx", "namespace": "library", "description": "Official build", "star_count": 1, "extra": 1},
        {"name": "tool", "namespace": "acme", "description": ""}
      ]}
    """.trimIndent(), DockerHubRepository.SinglePage::class)!!
    val results = page.results!!.map { it.toDockerSearchResult() }
    // Images in library show by bare name, while others get their namespace and a slash in front.
    assertEquals(listOf("nginx", "acme/tool"), results.map { it.lookupText })
    // An empty description comes out as null.
    assertEquals(listOf("Official build", null), results.map { it.description })
    assertEquals(setOf(DockerSearch.Result.Kind.IMAGE), results.map { it.kind }.toSet())
  }
}
