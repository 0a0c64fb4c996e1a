package com.intellij.httpClient.http.request.dynamicVariables

import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableValue.ParameterValue
import kotlin.random.asKotlinRandom
import kotlin.random.nextInt
import kotlin.streams.jdk8.asSequence

fun ParameterValue.asKInteger(): Int {
  // Only Integer is accepted; any other kind throws ClassCastException.
  return (this as ParameterValue.Integer).value
}

fun ParameterValue.asKFloat(): Float {
  return when (this) {
    is ParameterValue.Float -> this.value
    is ParameterValue.Integer -> this.value.toFloat()
    is ParameterValue.Str -> throw IllegalStateException("Tried to get $this as Float")
  }
}

private val lowercaseLetters = ('a'..'z').toList()
internal val letters = lowercaseLetters + ('A'..'Z')
internal val lettersAndDigits = letters + ('0'..'9') + '_'
private val domains = listOf("com", "org", "nl", "cz", "de", "io", "cy", "us", "uk", "cn", "it")
private val hexadecimal = (('0'..'9').toList() + ('A'..'F'))

/**
 * Both ends inclusive, e.g. a user name has 5 to 20 characters.
 */
private val userNameLength = 5..20
private val hostNameLength = 3..7

internal fun randomEmail(): String {
  val random = HttpClientDynamicVariablesRandomProvider.random.asKotlinRandom()
  val domain = domains.random(random)
  val userNameCount = random.nextInt(userNameLength)
  val hostNameCount = random.nextInt(hostNameLength)

  val userName = lettersAndDigits.chooseNTimes(userNameCount).collectString()
  val hostName = letters.chooseNTimes(hostNameCount).collectString()

  return "$userName@$hostName.$domain"
}

/**
 * Always yields at least one character, so a length of 0 or less still returns one digit.
 */
internal fun randomHexadecimal(length: Int): String {
  return buildString {
    // the first digit is never '0'
    append(hexadecimal[HttpClientDynamicVariablesRandomProvider.random.nextInt(1, hexadecimal.size)])
    if (length > 1) {
      hexadecimal.chooseNTimes(length - 1).forEach { append(it) }
    }
  }
}

internal fun <T> List<T>.chooseNTimes(n: Int): Sequence<T> {
  // Draws each index independently, so elements may repeat; the sequence is lazy and reads the
  // current random source only when consumed.
  return HttpClientDynamicVariablesRandomProvider.random.ints(0, this.size).asSequence().take(n).map { this[it] }
}

private fun Sequence<Char>.collectString(): String = joinToString("") { it.toString() }
