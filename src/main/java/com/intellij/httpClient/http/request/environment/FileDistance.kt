package com.intellij.httpClient.http.request.environment

/**
 * How far two files are apart in the folder tree: [upDistance] and [downDistance] are the folders
 * below their closest shared folder on each side, [depthDistance] their sum, and
 * [sameFolderDistance] how far apart the two forks are among their siblings.
 */
internal data class FileDistance(
  val depthDistance: Int,
  val sameFolderDistance: Int,
  val upDistance: Int,
  val downDistance: Int,
)
