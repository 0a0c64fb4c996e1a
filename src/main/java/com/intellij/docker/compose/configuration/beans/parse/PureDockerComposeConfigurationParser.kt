/*
 * Parses Docker Compose YAML from a Reader into a DockerComposeConfiguration bean, or into just
 * its DockerComposeVersion, using the Jackson mapper from DockerComposeDeserializer. The outer
 * application service works on streams, while the nested Caching service works on file paths.
 * Caching wraps the outer service's two methods in CachingFilesSupplier instances and opens the
 * given file from disk as UTF-8 for them.
 */
package com.intellij.docker.compose.configuration.beans.parse

import com.fasterxml.jackson.core.TreeNode
import com.fasterxml.jackson.databind.JsonNode
import com.intellij.docker.agent.compose.beans.DockerComposeConfiguration
import com.intellij.docker.agent.compose.beans.DockerComposeDeserializer
import com.intellij.docker.agent.compose.beans.DockerComposeVersion
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.util.Pair
import com.intellij.openapi.vfs.VfsUtil
import java.io.FileInputStream
import java.io.InputStreamReader
import java.io.Reader
import java.nio.charset.StandardCharsets
import java.nio.file.Paths

@Service(Service.Level.APP)
class PureDockerComposeConfigurationParser private constructor() : DockerComposeConfigurationStreamParser {
  override fun parseBean(reader: Reader): DockerComposeConfiguration = DockerComposeDeserializer.mapper.readValue(reader, DockerComposeConfiguration::class.java)

  /**
   * Only the version is extracted from the parsed tree, and the parser is closed by use once it is
   * returned.
   */
  override fun parseVersion(reader: Reader): DockerComposeVersion = DockerComposeDeserializer.mapper.getFactory().createParser(reader).use {
    val node = it.codec.readTree<TreeNode>(it) as JsonNode
    DockerComposeDeserializer.getDockerComposeConfigurationVersion(node, it)
  }

  @Service(Service.Level.APP)
  private class Caching : DockerComposeConfigurationSimpleParser {
    /**
     * The Pair carries a one-element list with the path and a null second element.
     */
    override fun parseBean(path: String): DockerComposeConfiguration = myCachingParser.`fun`(Pair.create<List<String>, List<String>>(listOf(path), null))

    override fun parseVersion(path: String): DockerComposeVersion = myCachingVersionParser.`fun`(Pair.create<List<String>, List<String>>(listOf(path), null))

    /**
     * Both suppliers are bound to the application-level parser looked up when this service is
     * constructed.
     */
    private val myCachingVersionParser = withCaching(getInstance()::parseVersion)
    private val myCachingParser = withCaching(getInstance()::parseBean)

    // Reads the first compose file from disk; unsaved editor changes are not taken into account
    private fun <T> withCaching(func: (Reader) -> T): CachingFilesSupplier<T> = CachingFilesSupplier { files ->
      val first = (files.first as? List<String>)!!.first()
      val path = Paths.get(first)
      path.apply {
        val vf = VfsUtil.findFile(this, true)
        if (vf != null) {
          val fdm = FileDocumentManager.getInstance()
          val document = fdm.getCachedDocument(vf)
          // An unsaved document only causes a logged error, and reading still uses the on-disk
          // content.
          if (document != null && fdm.isDocumentUnsaved(document)) {
            logger<PureDockerComposeConfigurationParser>().error("The document for the file $this is unsaved. It must be saved in advance.")
          }
        }
      }
      // The reader is closed after func returns or throws.
      InputStreamReader(FileInputStream(path.toFile()), StandardCharsets.UTF_8).use(func)
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(): PureDockerComposeConfigurationParser = service<PureDockerComposeConfigurationParser>()

    @JvmStatic
    fun getCachingInstance(): DockerComposeConfigurationSimpleParser = service<Caching>()
  }
}
