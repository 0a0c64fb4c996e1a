package com.intellij.docker.composeFile.model

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import org.jetbrains.yaml.meta.model.YamlMetaTypeProvider

/**
 * Finds the compose model's field and type of a key in a compose file.
 */
@Service(Service.Level.APP)
class ComposeMetaTypeProvider private constructor() :
  YamlMetaTypeProvider(ComposeFileModel.getInstance().composeMeta, ComposeFileModel.TRACKER) {

  companion object {
    @JvmStatic
    fun getInstance(): ComposeMetaTypeProvider = service()
  }
}
