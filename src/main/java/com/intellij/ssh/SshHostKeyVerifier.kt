/*
 * Host keys are checked against known_hosts files by host and key type, and the
 * StrictHostKeyChecking mode then decides whether an unknown or changed key is accepted, refused,
 * stored or asked about. Questions either go to the decline functions or to modal OK/Cancel
 * dialogs, depending on allowDialogs. Accepted keys are appended to the first file, with the host
 * optionally salted and hashed in the form that hostPatternMatches reads back.
 */
package com.intellij.ssh

import com.intellij.CommonBundle
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.invokeAndWaitIfNeeded
import com.intellij.openapi.ui.messages.MessagesService
import com.intellij.remote.StrictHostKeyChecking
import com.intellij.util.ui.UIUtil
import java.io.File
import java.io.IOException
import java.security.SecureRandom
import java.util.Base64
import java.util.Locale
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Answers ASK when dialogs are not allowed: refuses without looking at its arguments.
 */
private fun declineChangedHostKey(hostName: String?, keyType: String?, fingerprint: String?, path: String?) = false

/**
 * Blocks the caller until the user answers, and runs even while another modal dialog is open;
 * without an application or in unit tests it throws, so tests must not reach ASK with dialogs
 * allowed.
 */
private fun defaultAcceptChangedHostKey(hostName: String?, keyType: String?, fingerprint: String, path: String?): Boolean {
  val application = ApplicationManager.getApplication()
  return if (application == null || application.isUnitTestMode) {
    throw IllegalStateException("Should not be called. hostName = $hostName, keyType = $keyType, fingerprint = $fingerprint, path = $path")
  }
  else invokeAndWaitIfNeeded(ModalityState.any()) {
    val message = SshBundle.message("ssh.host.key.verifier.host.key.changed.dialog.message", keyType, fingerprint.trim(), path)
    yesOrNo(message)
  }
}

private fun declineUnknownHostKey(hostName: String?, keyType: String?, fingerprint: String?, path: String?) = false

private fun defaultAcceptUnknownHostKey(hostName: String?, keyType: String?, fingerprint: String, path: String?): Boolean {
  val application = ApplicationManager.getApplication()
  return if (application == null || application.isUnitTestMode) {
    throw IllegalStateException("Should not be called. hostName = $hostName, keyType = $keyType, fingerprint = $fingerprint, path = $path")
  }
  else invokeAndWaitIfNeeded(ModalityState.any()) {
    val message = SshBundle.message(
      "ssh.host.key.verifier.host.key.unknown.dialog.message",
      hostName, keyType, fingerprint.trim())
    yesOrNo(message)
  }
}

/**
 * True only for index 0, the OK button; Cancel or any other result counts as no.
 */
private fun yesOrNo(message: String): Boolean {
  val service = MessagesService.getInstance()
  val title = SshBundle.message("ssh.connection.dialog.title")
  val options = arrayOf(CommonBundle.getOkButtonText(), CommonBundle.getCancelButtonText())
  val result = service.showMessageDialog(
    null,
    null,
    message,
    title,
    options,
    0,
    -1,
    UIUtil.getQuestionIcon(),
    null,
    false,
    null
  )
  return result == 0
}

val StrictHostKeyChecking.openSshConfigOption get() = this.name.lowercase(Locale.getDefault())

/**
 * Decides whether the key a server shows is accepted.
 */
interface SshHostKeyVerifier {
  /**
   * [keyType] is the SSH name of the key type, [fingerprint] its SHA256 fingerprint as OpenSSH prints it, and [knownHostsLine]
   * the key as a known_hosts line would carry it ("type base64").
   */
  fun verify(hostname: String, port: Int, keyType: String, fingerprint: String, knownHostsLine: String): Boolean
}

/**
 * Accepts every key.
 */
object PromiscuousSshHostKeyVerifier : SshHostKeyVerifier {
  override fun verify(hostname: String, port: Int, keyType: String, fingerprint: String, knownHostsLine: String): Boolean = true

  override fun toString(): String = "PromiscuousSshHostKeyVerifier"
}

/**
 * Checks keys against known_hosts files like OpenSSH's StrictHostKeyChecking: a known key is accepted; an unknown one is
 * refused (YES), added (NO, ACCEPT_NEW) or asked about (ASK); a changed one is refused (YES, ACCEPT_NEW), accepted
 * without being stored (NO) or asked about (ASK). Without [allowDialogs] every question is declined. Accepted keys of
 * the questions and new keys are added to the first file, hashed when [hashKnownHosts].
 */
data class OpenSshLikeHostKeyVerifier(
  val knownHostsFiles: List<File>,
  val strictHostKeyChecking: StrictHostKeyChecking,
  val hashKnownHosts: Boolean,
  val allowDialogs: Boolean,
) : SshHostKeyVerifier {
  /**
   * A matching entry whose key text equals knownHostsLine accepts at once, in any file, even after
   * mismatching entries. Entries of another key type are ignored, so a host known only by an
   * ed25519 key that now shows an RSA key is treated as unknown, not changed. Missing files are
   * skipped.
   */
  override fun verify(hostname: String, port: Int, keyType: String, fingerprint: String, knownHostsLine: String): Boolean {
    // Port 22 uses the bare name, other ports the bracketed form, e.g. "[example.com]:2222".
    val hostEntry = if (port == 22) hostname else "[$hostname]:$port"
    var changedIn: File? = null
    for (file in knownHostsFiles) {
      if (!file.isFile) continue
      for (line in file.readLines()) {
        val fields = line.trim().split(Regex("\\s+"))
        if (fields.size < 3 || fields[0].startsWith("#") || fields[0].startsWith("@")) continue
        if (fields[1] != keyType || !hostPatternMatches(fields[0], hostEntry)) continue
        if ("${fields[1]} ${fields[2]}" == knownHostsLine) return true
        // The last file holding a different key for this host and type wins; its path is what the
        // changed-key dialog shows.
        changedIn = file
      }
    }
    val path = (changedIn ?: knownHostsFiles.firstOrNull())?.path
    return if (changedIn != null) {
      when (strictHostKeyChecking) {
        StrictHostKeyChecking.YES, StrictHostKeyChecking.ACCEPT_NEW -> false
        StrictHostKeyChecking.NO -> true
        StrictHostKeyChecking.ASK ->
          (if (allowDialogs) defaultAcceptChangedHostKey(hostname, keyType, fingerprint, path)
           else declineChangedHostKey(hostname, keyType, fingerprint, path)).also { if (it) addKnownHost(hostEntry, knownHostsLine) }
      }
    }
    else {
      when (strictHostKeyChecking) {
        StrictHostKeyChecking.YES -> false
        // NO stores an unknown key just as ACCEPT_NEW does, while a changed key under NO is
        // accepted but not stored; ASK stores only after a yes.
        StrictHostKeyChecking.NO, StrictHostKeyChecking.ACCEPT_NEW -> true.also { addKnownHost(hostEntry, knownHostsLine) }
        StrictHostKeyChecking.ASK ->
          (if (allowDialogs) defaultAcceptUnknownHostKey(hostname, keyType, fingerprint, path)
           else declineUnknownHostKey(hostname, keyType, fingerprint, path)).also { if (it) addKnownHost(hostEntry, knownHostsLine) }
      }
    }
  }

  /**
   * Only the first file is written; with none configured nothing is stored, and an IOException is
   * logged, not thrown, so the accept decision already made stands.
   */
  private fun addKnownHost(hostEntry: String, knownHostsLine: String) {
    val file = knownHostsFiles.firstOrNull() ?: return
    val host = if (hashKnownHosts) hashHost(hostEntry) else hostEntry
    try {
      file.parentFile?.mkdirs()
      // A missing final line break is added first, so the entry does not join the file's last
      // line.
      val separator = if (file.length() > 0 && !file.readText().endsWith("\n")) "\n" else ""
      file.appendText("$separator$host $knownHostsLine\n")
    }
    catch (e: IOException) {
      LOG.warn("Failed to add the host key of $hostEntry to $file", e)
    }
  }

  private fun hostPatternMatches(hosts: String, hostEntry: String): Boolean {
    // Hashed entries read |1|salt|hash, and hashing hostEntry with the stored salt must reproduce
    // the whole field. Plain entries match only an exact name in the comma list, without wildcards
    // or negation.
    if (hosts.startsWith("|1|")) {
      val salt = Base64.getDecoder().decode(hosts.substring(3).substringBefore('|'))
      return hosts == hashHost(hostEntry, salt)
    }
    return hosts.split(',').any { it == hostEntry }
  }

  /**
   * The default salt is 20 fresh random bytes, so the same host stored twice gives different text;
   * the second field is HMAC-SHA1, keyed by the salt, over the UTF-8 host entry.
   */
  private fun hashHost(hostEntry: String, salt: ByteArray = ByteArray(20).also { SecureRandom().nextBytes(it) }): String {
    val mac = Mac.getInstance("HmacSHA1")
    mac.init(SecretKeySpec(salt, "HmacSHA1"))
    val hash = mac.doFinal(hostEntry.toByteArray(Charsets.UTF_8))
    return "|1|" + Base64.getEncoder().encodeToString(salt) + "|" + Base64.getEncoder().encodeToString(hash)
  }
}
