package com.intellij.swagger.core.settings

import com.intellij.swagger.core.ui.SwPreviewType

/**
 * The stored OpenAPI settings of a project: remote specification urls, the on-premise hub address
 * (the public hub when null), the visual editing toggle and the last preview chosen.
 */
data class SwaggerSettingsState(
  var remoteSpecificationUrls: MutableList<UrlInfo> = mutableListOf(),
  var localHubAddress: String? = null,
  var visualEditingEnabled: Boolean = false,
  var defaultPreviewType: SwPreviewType = SwPreviewType.SWAGGER_UI
)
