/*
 * Checks DevcontainerFeature references, install order and Dockerfile environment output. The
 * feature helper builds a feature whose config id is the last path segment with its tag removed,
 * and whose installsAfter references come from the extra arguments. resolveDependencies orders the
 * set by those references, and FeatureRef parsing decides the source kind and splits a reference
 * into registry, namespace, id and tag.
 */
package com.intellij.docker.agent.devcontainers.feautures

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class DevcontainerFeaturesTest {
  private fun feature(ref: String, vararg after: String) = DevcontainerFeature(
    DevcontainerFeature.FeatureRef(ref),
    DevcontainerFeature.FeatureConfig(ref.substringAfterLast('/').substringBefore(':'),
                                      installsAfter = after.map { DevcontainerFeature.FeatureRef(it) }))

  @Test
  fun `features install after their dependencies`() {
    val set = DevcontainerFeatureSet(listOf(
      feature("ghcr.io/x/features/app:1", "ghcr.io/x/features/node"),
      feature("ghcr.io/x/features/node:1", "ghcr.io/x/features/common"),
      feature("ghcr.io/x/features/common:1"),
      feature("ghcr.io/x/features/tools:1"),
    ))
    // The installsAfter references carry no tag, while the features themselves are tagged :1.
    val order = set.resolveDependencies(emptyList()).map { it.ref.id }
    assertEquals(setOf("tools", "common", "node", "app"), order.toSet())
    // tools has no dependencies, so its place is not checked; only the chain common, node, app
    // must keep its order.
    assertEquals(listOf("common", "node", "app"), order.filter { it != "tools" })
  }

  @Test
  fun `feature references are parsed by kind`() {
    val oci = DevcontainerFeature.FeatureRef("ghcr.io/devcontainers/features/go:1.2")
    // An OCI reference splits into registry, a namespace made of all middle segments, the id, and
    // the tag after the colon.
    assertEquals(listOf("ghcr.io", "devcontainers/features", "go", "1.2"), listOf(oci.registry, oci.namespace, oci.id, oci.tag))
    // A leading ./ marks a local feature.
    assertEquals(DevcontainerFeature.FeatureSource.Local, DevcontainerFeature.FeatureRef("./local/foo").getSource())
    val tarball = DevcontainerFeature.FeatureRef("https://example.com/f/devcontainer-feature-go.tgz")
    assertEquals(DevcontainerFeature.FeatureSource.DirectTarball, tarball.getSource())
    // For a tarball URL the namespace is the host plus the path, without the file name.
    assertEquals("example.com/f", tarball.namespace)
    // A bare id is expanded with the default registry and namespace and the latest tag.
    assertEquals("ghcr.io/devcontainers/features/docker-in-docker/latest", DevcontainerFeature.FeatureRef("docker-in-docker").toString())
    // A .. segment in a tarball URL is rejected with IllegalStateException, and so is an OCI
    // reference with too few segments.
    assertThrows<IllegalStateException> { DevcontainerFeature.FeatureRef("https://example.com/../x/devcontainer-feature-go.tgz") }
    assertThrows<IllegalStateException> { DevcontainerFeature.FeatureRef("ghcr.io/go") }
  }

  @Test
  fun `feature options become environment lines of the Dockerfile`() {
    val feature = DevcontainerFeature(DevcontainerFeature.FeatureRef("ghcr.io/x/features/go:1"),
                                      DevcontainerFeature.FeatureConfig("go", options = mapOf("go-version" to DevcontainerFeature.FeatureOption(value = "1.22"))))
    // Option names become environment names in upper case, with - changed to _.
    assertEquals(listOf("GO_VERSION=1.22"), feature.getFeatureEnv()!!.map { "${it.name}=${it.value}" })
    // The folder name is the reference with each / and : turned into -.
    assertEquals("ghcr.io-x-features-go-1", feature.getFeatureFolderName())
    // Each value is double-quoted with inner quotes escaped by a backslash, an empty value becomes
    // "", and the lines are joined with a newline.
    assertEquals("ENV A=\"x \\\"y\\\"\"\nENV B=\"\"", mapOf("A" to "x \"y\"", "B" to "").asDockerfileEnvs())
  }
}
