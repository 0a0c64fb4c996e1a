// Stand-in for the web-symbols plug-in's web-types reader: a web-types JSON stream read into the model with jackson.
package com.intellij.webSymbols.webTypes

import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.webSymbols.webTypes.json.WebTypes
import java.io.InputStream

fun readWebTypes(inputStream: InputStream): WebTypes =
  inputStream.use { ObjectMapper().readValue(it, WebTypes::class.java) }
