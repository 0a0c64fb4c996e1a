package com.intellij.swagger.core.remote

import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.swagger.core.model.api.SwAuthority
import com.intellij.swagger.core.model.api.SwSchema
import com.intellij.swagger.core.model.remote.RemoteSpecificationFile
import com.intellij.swagger.core.model.remote.openapi.v3.Openapi3RemoteServer
import com.intellij.swagger.core.model.remote.openapi.v3.Openapi3RemoteSpecificationFile
import com.intellij.swagger.core.model.remote.swagger.v2.Swagger2RemoteSpecificationFile
import com.intellij.util.Url
import java.io.IOException

/**
 * Steps run on a remote specification after it is read; each returns null to stop the chain.
 */
internal object RemoteSpecificationEnricher {
  private val LOG = Logger.getInstance(RemoteSpecificationEnricher::class.java)

  /**
   * Fills in what the document leaves to the place it is served from: OpenAPI 3 server URLs are
   * relative to the document (no servers means the server "/"), and a Swagger 2 document without
   * host or schemes is served by the host and scheme it was downloaded from.
   */
  fun RemoteSpecificationFile.withExternalUrl(url: Url): RemoteSpecificationFile? {
    when (this) {
      is Openapi3RemoteSpecificationFile -> {
        if (_servers.isNullOrEmpty()) {
          _servers = listOf(Openapi3RemoteServer("/"))
        }
        _servers?.forEach { it.documentUrl = url }
      }
      is Swagger2RemoteSpecificationFile -> {
        if (_host == null) {
          _host = url.authority?.let { SwAuthority.fromString(it) }
        }
        if (_schemes.isNullOrEmpty()) {
          _schemes = listOfNotNull(url.scheme?.let { SwSchema.fromString(it) })
        }
      }
    }
    return this
  }

  fun RemoteSpecificationFile.withVirtualFile(file: VirtualFile): RemoteSpecificationFile? {
    virtualFile = file
    return this
  }

  /**
   * Writes the downloaded document back indented, so that a one-line document can be read and
   * navigated; a file type without a factory, or a file that can't be rewritten, stops here.
   */
  fun RemoteSpecificationFile.reformatAndWriteToTheDisk(factory: JsonFactory?): RemoteSpecificationFile? {
    val file = virtualFile ?: return null
    if (factory == null) return null
    return try {
      val mapper = ObjectMapper(factory)
      val tree = file.inputStream.use { mapper.readTree(it) }
      val text = mapper.writerWithDefaultPrettyPrinter().writeValueAsBytes(tree)
      file.getOutputStream(this).use { it.write(text) }
      this
    }
    catch (e: IOException) {
      LOG.warn("Unable to reformat remote specification ${file.path}", e)
      null
    }
  }
}
