/*
 * Jackson type token for deserializing a JSON array of DockerImageLayersAnalyzer.Manifest objects.
 */
package com.intellij.docker.agent.image.layers

import com.fasterxml.jackson.core.type.TypeReference

internal class ManifestArrayTypeReference : TypeReference<Array<DockerImageLayersAnalyzer.Manifest>>()
