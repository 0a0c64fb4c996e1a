/*
 * Classifies JSON files as Postman collections, Postman environments or neither: first by a
 * fragment in the file name, otherwise by parsing the content. The content check runs inside a
 * VirtualFileGist, so each file's FileType is computed once, stored through the externalizer and
 * reused by the public predicates. A file that is too large or fails to parse counts as a Postman
 * file only if its name matches.
 */
package com.intellij.httpClient.postman.converter

import com.fasterxml.jackson.databind.JsonNode
import com.intellij.httpClient.postman.postmanMapper
import com.intellij.json.JsonFileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.SingleRootFileViewProvider
import com.intellij.util.gist.GistManager
import com.intellij.util.gist.VirtualFileGist
import com.intellij.util.io.DataExternalizer
import org.jetbrains.annotations.NonNls
import java.io.DataInput
import java.io.DataOutput

/**
 * Matched with contains, so the fragment can sit anywhere in the name, e.g.
 * "api.postman_collection.json".
 */
const val COLLECTION_SUFFIX = ".postman_collection"

// ./local.postman_environment.json
const val ENVIRONMENT_SUFFIX = ".postman_environment"

@NonNls
private const val POSTMAN_CONVERTER_GIST_KEY = "com.intellij.httpClient.postman.converter.gist.key"

/**
 * Raising this number makes GistManager discard stored results, which is needed when the rules or
 * the stored format change.
 */
private const val GIST_VERSION = 2

private val externalizer = object : DataExternalizer<FileType> {
  override fun save(dataOutput: DataOutput, fileType: FileType?) {
    postmanMapper.writeValueAsString(fileType).toByteArray().let(dataOutput::write)
  }

  override fun read(dataInput: DataInput): FileType = postmanMapper.readValue(dataInput, FileType::class.java)
}

/**
 * Non-JSON files map to null, which equals neither Postman type, so for them only the name check
 * can succeed.
 */
private val gist: VirtualFileGist<FileType> = GistManager.getInstance()
  .newVirtualFileGist(POSTMAN_CONVERTER_GIST_KEY, GIST_VERSION, externalizer) { _, file ->
    if (file.fileType != JsonFileType.INSTANCE) null else retrieveType(file)
  }

private fun retrieveType(file: VirtualFile): FileType {
  val tree = parseToTree(file) ?: return FileType.OTHER
  return when {
    // Environment is tested first, so a file with both the environment scope marker and a
    // collection info block counts as an environment.
    tree["_postman_variable_scope"]?.textValue() == "environment" -> FileType.POSTMAN_ENVIRONMENT
    tree.isPostmanCollectionFile() -> FileType.POSTMAN_COLLECTION
    else -> FileType.OTHER
  }
}

/**
 * True when "info" has a "_postman_id", or else a text "schema" containing "postman" in any case;
 * a missing "info" gives false.
 */
private fun JsonNode.isPostmanCollectionFile() = this["info"]?.let { info ->
  when {
    info["_postman_id"] != null -> true
    else -> info["schema"]?.textValue()?.contains("postman", true) ?: false
  }
} ?: false

fun hasPostmanCollectionSuffix(name: String) = name.contains(COLLECTION_SUFFIX)
fun hasPostmanEnvironmentSuffix(name: String) = name.contains(ENVIRONMENT_SUFFIX)

/**
 * The name test short-circuits, so a matching name never reads the gist.
 */
fun isPostmanCollectionFile(project: Project, file: VirtualFile) = hasPostmanCollectionSuffix(file.name) ||
                                                                   gist.getFileData(project, file) == FileType.POSTMAN_COLLECTION

fun isPostmanEnvironmentFile(project: Project, file: VirtualFile) = hasPostmanEnvironmentSuffix(file.name) ||
                                                                    gist.getFileData(project, file) == FileType.POSTMAN_ENVIRONMENT

private fun parseToTree(virtualFile: VirtualFile): JsonNode? {
  if (SingleRootFileViewProvider.isTooLargeForIntelligence(virtualFile)) {
    postmanConverterLogger.warning("File size is too big ${virtualFile.name}, could not parse to json")
    return null
  }

  // Any read or parse failure is logged and returns null, which retrieveType turns into OTHER.
  return try {
    VfsUtil.loadText(virtualFile).let(postmanMapper::readTree)
  }
  catch (e: Exception) {
    postmanConverterLogger.warning("Could not parse file ${virtualFile.name} to tree: $e")
    null
  }
}

fun isPostmanFile(project: Project, file: VirtualFile) = isPostmanCollectionFile(project, file) || isPostmanEnvironmentFile(project, file)
