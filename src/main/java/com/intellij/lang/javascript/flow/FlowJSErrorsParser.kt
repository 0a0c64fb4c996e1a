/*
 * Turns Flow's JSON error report into annotation errors for an optional target file. The private
 * constructor picks the message format from the reported Flow version. It then builds one
 * annotation per error object with FlowJSAnnotationBuilder and keeps those the builder does not
 * reject. The companion function is the way in.
 */
package com.intellij.lang.javascript.flow

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.intellij.lang.javascript.integration.JSAnnotationError
import com.intellij.lang.javascript.service.JSLanguageServiceAnnotationResult
import com.intellij.util.text.SemVer

class FlowJSErrorsParser private constructor(
  private val targetFilePath: String?,
  private val baseDirectoryPath: String,
  json: JsonObject,
) {
  private val useOldFormat: Boolean
  val results: MutableList<JSAnnotationError>

  init {
    // Flow versions before 0.66.0 report errors in the old message format
    val flowVersionString = json.get("flowVersion")
    // A missing or non-primitive flowVersion, or text that SemVer cannot parse, selects the new
    // format. For example, "0.65.1" selects the old format and "0.66.0" the new one.
    useOldFormat = if (flowVersionString is JsonPrimitive) {
      val ver = SemVer.parseFromText(flowVersionString.getAsString())
      ver != null && !ver.isGreaterOrEqualThan(0, 66, 0)
    }
    else {
      false
    }
    val listOfErrors = ArrayList<JSAnnotationError>()
    // Any exception here, such as a missing errors array or a malformed message, is logged at
    // debug level and stops parsing. Errors collected before it are still returned.
    try {
      val errorArray = json.getAsJsonArray("errors")
      for (error in errorArray) {
        // Entries in the array that are not objects are skipped.
        if (error.isJsonObject) {
          val errorObject = error.asJsonObject
          val annotationResult = parseFlowError(errorObject)
          if (annotationResult != null) {
            listOfErrors.add(annotationResult)
          }
        }
      }
    }
    catch (e: Exception) {
      FlowJSCliService.LOGGER.debug(e.message, e)
    }
    results = listOfErrors
  }

  private fun parseFlowError(errorObject: JsonObject): JSLanguageServiceAnnotationResult? {
    return FlowJSAnnotationBuilder(targetFilePath, baseDirectoryPath, useOldFormat, JsonErrorObject(errorObject)).toAnnotationResult()
  }


  companion object {
    fun parseFlowErrors(targetFilePath: String?, baseDirectoryPath: String, json: JsonObject): MutableList<JSAnnotationError> {
      return FlowJSErrorsParser(targetFilePath, baseDirectoryPath, json).results
    }
  }
}
