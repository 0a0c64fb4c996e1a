package com.intellij.indexing.shared.platform.hash

import com.intellij.openapi.extensions.ExtensionPointName

/**
 * The content hashes known to this IDE: the default one and those of the registered hash exporters.
 */
object SharedIndexHashProviders {
  val EP_NAME: ExtensionPointName<SharedIndexContentHashExporter> = ExtensionPointName.create("com.intellij.sharedIndexContentHashExporter")

  fun getNonDefaultSharedIndexHashingProviders(): List<SharedIndexContentHash> = EP_NAME.extensionList.map { it.info }

  fun getSharedIndexHashingProvidersForMetadata(): List<SharedIndexContentHash> =
    listOf(DefaultSharedIndexContentHash) + getNonDefaultSharedIndexHashingProviders()
}
