package com.intellij.swagger.core

import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.text.LineColumn

/**
 * Why a preview resource could not be served; the request handler maps each kind to an HTTP status.
 */
enum class ErrorType {
  DOES_NOT_EXIST,
  NOT_ALLOWED,
  NOT_IN_WHITE_LIST,
  UNABLE_TO_CONVERT,
  VALIDATION,
  UNKNOWN
}

/**
 * Bytes served to the preview and their media type.
 */
class SwaggerResource(val resource: ByteArray, val contentType: String)

/**
 * A failure: its kind, the text shown to the user, the text written to the log and the
 * validation errors of the specification, if it failed validation.
 */
class SwaggerFailure(
  errorType: ErrorType,
  @NlsContexts.DialogMessage description: String,
  details: String,
  validationErrors: List<SwaggerValidationError> = emptyList()
) {
  val type: ErrorType = errorType
  val message: String = description
  val internalMessage: String = details
  val swaggerValidationErrors: List<SwaggerValidationError> = validationErrors

  override fun toString(): String = "SwaggerFailure($type, $internalMessage)"
}

/**
 * One failed reference of a specification: the error text, the reference, the file it is in
 * (relative to the project root), where it occurs, and the place in a referenced file that is
 * invalid.
 */
class SwaggerValidationError(
  description: String,
  errorType: String,
  targetPath: String,
  coordinates: Set<LineColumn>,
  val invalidSource: SwaggerNavigableError?
) {
  val errorText: String = description
  val originalReferenceName: String = errorType
  val originalRelativePath: String = targetPath
  val referenceCoordinates: Set<LineColumn> = coordinates

  override fun toString(): String =
    "SwaggerValidationError($originalReferenceName in $originalRelativePath at $referenceCoordinates: $errorText, source: $invalidSource)"
}

/**
 * A place in a file of the project that the preview links to.
 */
class SwaggerNavigableError(path: String, targetPath: String, lineColumn: LineColumn) {
  val name: String = path
  val relativeFilePath: String = targetPath
  val coordinates: LineColumn = lineColumn

  override fun toString(): String = "$name at $relativeFilePath:$coordinates"
}

/**
 * Either a value or a [SwaggerFailure].
 */
class SwaggerResult<T> private constructor(private val value: T?, val swaggerFailure: SwaggerFailure?) {
  val isFailure: Boolean
    get() = swaggerFailure != null

  val successOrThrow: T
    get() {
      check(swaggerFailure == null) { "No value: $swaggerFailure" }
      @Suppress("UNCHECKED_CAST")
      return value as T
    }

  val failureOrThrow: SwaggerFailure
    get() = swaggerFailure ?: throw IllegalStateException("Not a failure")

  /** The value, or null for a failure. */
  val success: T?
    get() = value

  val successOrNull: T?
    get() = value

  /** A success with the value transformed; a failure stays the same failure. */
  fun <R> map(transform: (T) -> R): SwaggerResult<R> =
    if (swaggerFailure != null) failure(swaggerFailure) else success(transform(successOrThrow))

  companion object {
    fun <T> success(value: T): SwaggerResult<T> = SwaggerResult(value, null)

    fun <T> failure(failure: SwaggerFailure): SwaggerResult<T> = SwaggerResult(null, failure)

    fun <T> failure(
      errorType: ErrorType,
      @NlsContexts.DialogMessage userVisibleMessage: String,
      internalMessage: String = userVisibleMessage
    ): SwaggerResult<T> = failure(SwaggerFailure(errorType, userVisibleMessage, internalMessage))
  }
}
