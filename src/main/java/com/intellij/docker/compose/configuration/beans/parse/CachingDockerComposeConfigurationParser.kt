package com.intellij.docker.compose.configuration.beans.parse

import com.intellij.docker.agent.compose.beans.DockerComposeConfiguration
import com.intellij.openapi.util.Pair
import com.intellij.openapi.util.ThrowableNotNullFunction
import java.io.IOException

/**
 * Hands on to [parser] through a [CachingFilesSupplier], so files unchanged since the last call are
 * not parsed again.
 */
class CachingDockerComposeConfigurationParser(private val parser: DockerComposeConfigurationParser) {
  private val myCache = CachingFilesSupplier(
    ThrowableNotNullFunction<Pair<List<String>, String?>, DockerComposeConfiguration, IOException> { parser.parseBean(it) },
    { parser.essentialInfoForCaching })

  @Throws(IOException::class)
  fun parseBean(dockerComposeAndEnvFilePaths: Pair<List<String>, String?>): DockerComposeConfiguration =
    myCache.`fun`(dockerComposeAndEnvFilePaths)
}
