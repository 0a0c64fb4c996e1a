package com.intellij.httpClient.executor.util

/**
 * A result that holds a value, an error, or (for [PartialSuccess]) both a value and the error of
 * the part that failed.
 */
sealed class PartialResult<out T, out E> {

  /**
   * Either a full success or an error, never both.
   */
  sealed class ConcreteResult<out T, out E> : PartialResult<T, E>() {
    abstract override fun <R> map(transform: (T) -> R): ConcreteResult<R, E>
    abstract override fun <R> mapError(transform: (E) -> R): ConcreteResult<T, R>
  }

  data class Success<out T>(val result: T) : ConcreteResult<T, Nothing>() {
    override fun <R> map(transform: (T) -> R): Success<R> = Success(transform(result))
    override fun <R> mapError(transform: (Nothing) -> R): Success<T> = this
  }

  data class Error<out E>(val error: E) : ConcreteResult<Nothing, E>() {
    override fun <R> map(transform: (Nothing) -> R): Error<E> = this
    override fun <R> mapError(transform: (E) -> R): Error<R> = Error(transform(error))
  }

  data class PartialSuccess<out T, out E>(val result: T, val error: E) : PartialResult<T, E>() {
    override fun <R> map(transform: (T) -> R): PartialSuccess<R, E> = PartialSuccess(transform(result), error)
    override fun <R> mapError(transform: (E) -> R): PartialSuccess<T, R> = PartialSuccess(result, transform(error))
  }

  abstract fun <R> map(transform: (T) -> R): PartialResult<R, E>
  abstract fun <R> mapError(transform: (E) -> R): PartialResult<T, R>
}

val PartialResult<*, *>.isSuccess: Boolean
  get() = this is PartialResult.Success

fun <T> T.toSuccess(): PartialResult.Success<T> = PartialResult.Success(this)

fun <E> E.toError(): PartialResult.Error<E> = PartialResult.Error(this)

fun nullSuccess(): PartialResult.Success<Nothing?> = PartialResult.Success(null)

/**
 * A non-null receiver is a success; null becomes the error that [error] builds.
 */
inline fun <T : Any, E> T?.toSuccessOr(error: () -> E): PartialResult.ConcreteResult<T, E> =
  this?.let { PartialResult.Success(it) } ?: PartialResult.Error(error())

/**
 * A success whose value is null becomes the error that [error] builds.
 */
inline fun <T : Any, E> PartialResult.ConcreteResult<T?, E>.nonNull(error: () -> E): PartialResult.ConcreteResult<T, E> =
  when (this) {
    is PartialResult.Success -> result.toSuccessOr(error)
    is PartialResult.Error -> this
  }

inline fun <T, R, E> PartialResult.ConcreteResult<T, E>.flatMap(transform: (T) -> PartialResult.ConcreteResult<R, E>): PartialResult.ConcreteResult<R, E> =
  when (this) {
    is PartialResult.Success -> transform(result)
    is PartialResult.Error -> this
  }

suspend fun <T, R, E> PartialResult.ConcreteResult<T, E>.mapSuspend(transform: suspend (T) -> R): PartialResult.ConcreteResult<R, E> =
  when (this) {
    is PartialResult.Success -> PartialResult.Success(transform(result))
    is PartialResult.Error -> this
  }

/**
 * Gives the success value, or hands the error to [onError], which must leave the caller (e.g.
 * `whenError { return it }`).
 */
inline fun <T, E> PartialResult.ConcreteResult<T, E>.whenError(onError: (PartialResult.Error<E>) -> Nothing): T =
  when (this) {
    is PartialResult.Success -> result
    is PartialResult.Error -> onError(this)
  }

/**
 * The value of a success whose error is already turned into its value.
 */
fun <T> PartialResult.ConcreteResult<T, T>.get(): T =
  when (this) {
    is PartialResult.Success -> result
    is PartialResult.Error -> error
  }

fun <T> PartialResult<T, *>.unwrap(): T? =
  when (this) {
    is PartialResult.Success -> result
    is PartialResult.PartialSuccess -> result
    is PartialResult.Error -> null
  }

fun <E> PartialResult<*, E>.unwrapError(): E? =
  when (this) {
    is PartialResult.Success -> null
    is PartialResult.PartialSuccess -> error
    is PartialResult.Error -> error
  }

/**
 * [unwrap] and [unwrapError] called with the result as argument.
 */
@JvmName("unwrapResult")
fun <T> unwrap(result: PartialResult<T, *>): T? = result.unwrap()

@JvmName("unwrapResultError")
fun <E> unwrapError(result: PartialResult<*, E>): E? = result.unwrapError()

fun <E> Iterable<PartialResult<*, E>>.unwrapErrors(): List<E> = mapNotNull { it.unwrapError() }

fun <T> Iterable<PartialResult<T, *>>.unwrapSuccess(): List<T> = mapNotNull { it.unwrap() }

/**
 * Successes (with the values of partial successes) on the left, errors (with the errors of partial
 * successes) on the right.
 */
fun <T, E> partitionBySuccessAndErrors(results: Iterable<PartialResult<T, E>>): Pair<List<T>, List<E>> {
  val successes = mutableListOf<T>()
  val errors = mutableListOf<E>()
  for (result in results) {
    when (result) {
      is PartialResult.Success -> successes.add(result.result)
      is PartialResult.Error -> errors.add(result.error)
      is PartialResult.PartialSuccess -> {
        successes.add(result.result)
        errors.add(result.error)
      }
    }
  }
  return successes to errors
}

/**
 * Splits `a=1&b=x%20y` into decoded pairs, keeping order and repeats; a part without `=` gets an
 * empty value.
 */
fun String.parseFormUrlencodedBody(): List<Pair<String, String>> =
  split('&').filter { it.isNotEmpty() }.map { part ->
    val name = part.substringBefore('=')
    val value = if (part.contains('=')) part.substringAfter('=') else ""
    java.net.URLDecoder.decode(name, Charsets.UTF_8) to java.net.URLDecoder.decode(value, Charsets.UTF_8)
  }
