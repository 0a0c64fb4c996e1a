package com.intellij.swagger.core.settings

/**
 * One remote specification url of the settings; a bean so the settings can be stored.
 */
data class UrlInfo(var urlString: String? = null)
