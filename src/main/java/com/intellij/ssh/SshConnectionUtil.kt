/*
 * Helpers for SSH connections: timeouts are clamped to an Int count of milliseconds, PAM password
 * prompts are recognized by their exact text, and a failure's cause chain is reduced to one
 * readable reason line.
 */
@file:JvmName("SshConnectionUtil")
package com.intellij.ssh

import com.intellij.openapi.util.text.StringUtil
import com.intellij.ssh.impl.SshConnection
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.ConnectException
import java.net.UnknownHostException
import java.security.cert.CertificateException
import java.security.cert.CertificateExpiredException
import java.text.MessageFormat
import java.util.Base64
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import javax.net.ssl.SSLHandshakeException

// Base64-encoded localized prompts, one per line; blank lines and '#' comments are skipped
private val linuxPamPasswordPromptTranslations: Set<String> by lazy {
  // Read and decoded once, on first use; each line that is kept becomes one UTF-8 prompt, and
  // duplicates merge in the set.
  SshConnection::class.java.classLoader.getResource("com/intellij/ssh/pam_unix_password_prompt_translations").openStream().use { stream ->
    BufferedReader(InputStreamReader(stream, "UTF-8")).lineSequence()
      .filter { it.isNotBlank() && !it.startsWith("#") }
      .map { Base64.getDecoder().decode(it).toString(Charsets.UTF_8) }
      .toSet()
  }
}

/**
 * TimeUnit.convert saturates instead of overflowing, so only a negative timeout fails the check;
 * larger values clamp, e.g. 30 days = 2,592,000,000 ms becomes 2,147,483,647.
 */
fun toTimeoutInMillis(timeout: Long, timeUnit: TimeUnit): Int {
  val timeoutInMillis = TimeUnit.MILLISECONDS.convert(timeout, timeUnit)
  require(timeoutInMillis >= 0) { "Invalid timeout value: $timeoutInMillis" }

  return if (timeoutInMillis > Int.MAX_VALUE) Int.MAX_VALUE else timeoutInMillis.toInt()
}

/**
 * Matches the whole message exactly, e.g. "Password for root@server:"; a space in the user or host
 * part, or trailing whitespace, makes it fail.
 */
private fun isOpenPamPasswordPrompt(message: String) =
  message == "Password:" || Pattern.compile("^Password for [^ ]+@[^ ]+:$").matcher(message).matches()

fun isPamUnixPasswordPrompted(message: String): Boolean =
  message in linuxPamPasswordPromptTranslations || isOpenPamPasswordPrompt(message)

/**
 * throwable must not be null. A network or SSH cause gives the message of its own cause, else its
 * own message, else the outer message. For example, "Connection failed" caused by ConnectException
 * "Connection refused" gives "Connection failed (Connection refused)" when full, and "Connection
 * refused" otherwise.
 */
fun getMessage(throwable: Throwable?, full: Boolean): String {
  var reason = throwable!!.message

  val cause = throwable.cause
  if (cause !== throwable && (cause is ConnectException || cause is UnknownHostException || cause is SshException)) {
    if (cause?.cause != null) {
      reason = getNetworkExceptionMessage(cause.cause)
    }

    if (reason == null || cause?.cause == null) {
      reason = getNetworkExceptionMessage(cause)
    }

    if (reason == null) {
      reason = throwable.message
    }
  }

  if (cause is SSLHandshakeException) {
    val grandCause = cause.cause
    if (grandCause is CertificateException && !StringUtil.isEmptyOrSpaces(grandCause.message)) {
      reason = (if (grandCause is CertificateExpiredException) SshBundle.message("expired.certificate") + " "
      else SshBundle.message("invalid.certificate") + " ") + grandCause.message
    }
  }

  if (reason == null) reason = SshBundle.message("unknown.reason")

  return if (full) {
    if (reason != throwable.message) MessageFormat.format("{0} ({1})", throwable.message, reason)
    else throwable.message!!.replace("\n", "").replace("\r", "")
  }
  else reason.replace("\n", "").replace("\r", "")
}

/**
 * An UnknownHostException becomes localized host-not-found text; any other throwable must be
 * non-null and gives its own message, which may be null.
 */
private fun getNetworkExceptionMessage(t: Throwable?): String? {
  return if (t is UnknownHostException) SshBundle.message("host.not.found") else t!!.message
}
