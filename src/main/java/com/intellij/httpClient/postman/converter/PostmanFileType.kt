package com.intellij.httpClient.postman.converter

import java.util.logging.Logger

/**
 * What a JSON file is to the Postman converter.
 */
enum class FileType { POSTMAN_COLLECTION, POSTMAN_ENVIRONMENT, OTHER }

internal val postmanConverterLogger: Logger = Logger.getLogger("com.intellij.httpClient.postman.converter")
