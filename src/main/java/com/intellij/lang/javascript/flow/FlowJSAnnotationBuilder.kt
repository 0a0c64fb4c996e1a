/*
 * Turns one Flow error object into a single annotation result, or null. The main messages are
 * joined into two strings: plain text, and HTML-escaped details that start with "Flow: ". The
 * first blame message that has a location sets the file and range of the annotation. Extra
 * messages are added to the details only, each on a new line, recursively, with links to their
 * locations.
 */
package com.intellij.lang.javascript.flow

import com.intellij.lang.javascript.service.JSLanguageServiceAnnotationResult
import com.intellij.openapi.util.io.FileUtil
import com.intellij.xml.util.XmlUtil

import java.io.File

internal class FlowJSAnnotationBuilder(
  private val targetFilePath: String?,
  private val baseDirectoryPath: String,
  private val useOldFormat: Boolean,
  private val errorObject: ErrorObject,
) {

  fun toAnnotationResult(): JSLanguageServiceAnnotationResult? {
    val errorText = StringBuilder()
    val errorDetails = StringBuilder()
    var mainLocation: Location? = null
    val messageArray = errorObject.getMessages()
    var isFirstMessage = true
    for (message in messageArray) {
      if (isFirstMessage) {
        errorDetails.append("Flow: ")
      }
      // Main messages pass addLink as false, so in the new format their locations are not linked.
      // When more than one message is present, a period follows the first one; for example,
      // "Cannot call" and "foo" become "Cannot call. foo".
      val location = addMessage(errorText, errorDetails, message, false, isFirstMessage, messageArray.size > 1)
      if (message.isBlame && mainLocation == null && location != null) {
        mainLocation = location
      }
      isFirstMessage = false
    }
    // A null target path turns off this filter. An error with no located blame message is kept and
    // gets a null path and zero positions.
    if (targetFilePath != null && mainLocation != null &&
        !FileUtil.pathsEqual(targetFilePath, mainLocation.filePath)
    ) {
      return null
    }
    val children = errorObject.getExtra()
    if (children != null && !children.isEmpty()) {
      errorDetails.append("<br/>")
      addChildren(children, errorDetails)
    }
    return JSLanguageServiceAnnotationResult(
      errorText.toString(),
      errorDetails.toString(),
      mainLocation?.filePath,
      errorObject.getErrorCategory(),
      mainLocation?.line ?: 0,
      mainLocation?.column ?: 0,
      mainLocation?.lineEnd ?: 0,
      mainLocation?.columnEnd ?: 0
    )
  }

  private fun addMessage(
    errorText: StringBuilder?,
    errorDetails: StringBuilder,
    messageObject: MessageObject,
    addLink: Boolean,
    isFirstMessage: Boolean,
    severalMessagesInRow: Boolean,
  ): Location? {
    val descr = messageObject.descr
    val location = messageObject.location
    // Every message after the first is preceded by one space. errorText is null for extra
    // messages, so only the details grow.
    if (!isFirstMessage) {
      errorDetails.append(' ')
      errorText?.append(' ')
    }
    // In the old format, every located description is itself a link. In the new format, a separate
    // "path:line" link is added, but only when addLink is true.
    if (useOldFormat && location != null) {
      addLinkOpenTag(errorDetails, location)
    }
    // Only the HTML details are escaped; the plain text keeps the raw description.
    errorDetails.append(XmlUtil.escape(descr))
    errorText?.append(descr)
    if (useOldFormat && location != null) {
      errorDetails.append("</a>")
    }
    if (!useOldFormat && location != null && addLink) {
      errorDetails.append(": ")
      addLinkOpenTag(errorDetails, location)
      errorDetails.append(FileUtil.getRelativePath(baseDirectoryPath, location.filePath, File.separatorChar))
        .append(":").append(location.line)
        .append("</a>")
    }
    if (isFirstMessage && severalMessagesInRow) {
      errorDetails.append('.')
      errorText?.append('.')
    }
    return location
  }

  /**
   * The link target has the form "#navigation_logical/<path>:<line>:<column>" and uses the
   * location's full path.
   */
  private fun addLinkOpenTag(errorDetails: StringBuilder, location: Location) {
    errorDetails.append("<a href='#navigation_logical/").append(location.filePath).append(":")
      .append(location.line).append(":").append(location.column)
      .append("'>")
  }

  /**
   * Each extra entry starts a new line. Its first-message flag resets, so the period rule applies
   * per entry. Nested children follow their parent.
   */
  private fun addChildren(extra: List<ExtraMessageObject>, errorDetails: StringBuilder) {
    for (element in extra) {
      val messageArray = element.messages
      var isFirst = true
      errorDetails.append("<br/>")
      for (message in messageArray) {
        addMessage(null, errorDetails, message, true, isFirst, messageArray.size > 1)
        isFirst = false
      }
      val children = element.children
      if (children != null) {
        addChildren(children, errorDetails)
      }
    }
  }
}
