/*
 * Jackson type token for deserializing JSON into a DockerImageLayersAnalyzer.Config.
 */
package com.intellij.docker.agent.image.layers

import com.fasterxml.jackson.core.type.TypeReference

internal class ConfigTypeReference : TypeReference<DockerImageLayersAnalyzer.Config>()
