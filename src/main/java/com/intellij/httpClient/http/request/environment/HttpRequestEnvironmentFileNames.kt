package com.intellij.httpClient.http.request.environment

/**
 * The names of the environment files: the public one, shared with the project, and the private
 * one beside it, kept out of version control.
 */
object HttpRequestEnvironmentFileNames {
  const val PUBLIC_ENV_FILE_NAME: String = "http-client.env.json"
  const val PRIVATE_ENV_FILE_NAME: String = "http-client.private.env.json"

  /** The names an older version used, still read. */
  const val LEGACY_PUBLIC_ENV_FILE_NAME: String = "rest-client.env.json"
  const val LEGACY_PRIVATE_ENV_FILE_NAME: String = "rest-client.private.env.json"

  @JvmField
  val PUBLIC_ENV_FILE_NAMES: List<String> = listOf(PUBLIC_ENV_FILE_NAME, LEGACY_PUBLIC_ENV_FILE_NAME)

  @JvmField
  val PRIVATE_ENV_FILE_NAMES: List<String> = listOf(PRIVATE_ENV_FILE_NAME, LEGACY_PRIVATE_ENV_FILE_NAME)

  @JvmStatic
  fun isPrivateEnvFile(fileName: String): Boolean = fileName in PRIVATE_ENV_FILE_NAMES

  @JvmStatic
  fun isEnvFile(fileName: String): Boolean = fileName in PUBLIC_ENV_FILE_NAMES || isPrivateEnvFile(fileName)
}
