package com.intellij.swagger.core

/**
 * Kinds of files [SwDownloadManager] fetches; each kind lives in its own sub-directory of the
 * download directory.
 */
enum class SwDownloadableFileType(val relativePath: String) {
  REMOTE_SPECIFICATION("remote-specifications"),
  SWAGGER_CODEGEN_JAR("codegen")
}
