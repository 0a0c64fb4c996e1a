// Stand-in for the web-symbols plug-in's custom-elements manifest reader: a manifest JSON stream read into the model with jackson.
package com.intellij.webSymbols.customElements

import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.webSymbols.customElements.json.CustomElementsManifest
import java.io.InputStream

fun readCustomElementsManifest(inputStream: InputStream): CustomElementsManifest =
  inputStream.use { ObjectMapper().readValue(it, CustomElementsManifest::class.java) }
