package com.intellij.javascript.debugger

import com.intellij.util.PathUtilRt
import com.intellij.util.Url
import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException
import org.jetbrains.debugger.Location

/**
 * With no scheme the path is anchored at the start; otherwise only the file name is matched
 * (unless the script is known), or for remote index.* files the scheme, authority and optional
 * directory are matched, since servers may serve index files under the bare directory.
 */
private fun createUrlRegExp(location: Location, useCaseSensitiveUrl: Boolean): String {
  val url = location.url
  val builder = StringBuilder()
  if (url.scheme == null) {
    builder.append('^')
    escapePath(false, builder, url.path, useCaseSensitiveUrl = useCaseSensitiveUrl)
  }
  else {
    val filename = PathUtilRt.getFileName(url.path)
    if (!filename.startsWith("index.") || url.isInLocalFileSystem) {
      // A known script allows matching the full path case-sensitively instead of the bare file
      // name.
      val detailed = location.script != null
      if (!detailed) {
        // prepend with slash to ensure that path component is matched as whole
        builder.append(ESCAPED_SLASH)
      }
      escapePath(false, builder, if (detailed) url.path else filename, useCaseSensitiveUrl = detailed || useCaseSensitiveUrl)
    }
    else {
      builder.append('^')
      builder.append(url.scheme).append("://")
      escapePath(false, builder, url.authority!!, useCaseSensitiveUrl = useCaseSensitiveUrl)
      builder.append('/')

      // The directory part may also be any other segment without dots or separators, so
      // "/app/index.js" still matches when the server rewrites the directory.
      val dirLength = url.path.length - filename.length
      if (dirLength > 0) {
        builder.append('(')
        // don't escape slash
        escapePath(false, builder, url.path, 1, dirLength, useCaseSensitiveUrl = useCaseSensitiveUrl)
        builder.append('|').append("[^.;?#]+")
        builder.append(')').append('?')
      }

      builder.append('(')
      escapePath(false, builder, filename, useCaseSensitiveUrl = useCaseSensitiveUrl)
      builder.append(')').append('?')
    }
  }

  // Query, fragment, matrix parameters or a hashbang may follow the path without breaking the
  // match.
  builder.append(PATTERN_PARAMETERS_POSTFIX)
  val regExp = builder.toString()
  // Self-check: the generated pattern must match the decoded URL it was built from, otherwise the
  // breakpoint would never bind.
  if (!match(regExp, location.url.toDecodedForm())) {
    LOG.error("Breakpoint regexp doesn't match url: url = $url, regexp = $regExp")
  }
  return regExp
}

const val PATTERN_PARAMETERS_POSTFIX = "([;?#!].*)?$"

/**
 * Builds a regex fragment from encodedUrl[start, end). Case-insensitive letters become classes
 * like "[aA]", and unsafe characters also accept their percent-encoded form, e.g. " " becomes "(
 * |%20)".
 */
fun escapePath(backslashAware: Boolean, builder: StringBuilder, encodedUrl: String, start: Int = 0, end: Int = encodedUrl.length, useCaseSensitiveUrl: Boolean = true) {
  for (i in start until end) {
    val c = encodedUrl[i]
    if (backslashAware && c == '\\') {
      builder.append(ESCAPED_SLASH)
      continue
    }
    else if (c == '/') {
      if (backslashAware) {
        builder.append(ESCAPED_SLASH)
      }
      else {
        builder.append(c)
      }
      continue
    }
    else if (".?*+^\$[](){}|-\\".contains(c)) {
      builder.append('\\').append(c)
      continue
    }
    else if (!useCaseSensitiveUrl && Character.isLetter(c)) {
      val upperCasedChar = Character.toUpperCase(c)
      val lowerCasedChar = Character.toLowerCase(c)
      // Letters without case, such as CJK, fall through to the unsafe-character check below.
      if (upperCasedChar == lowerCasedChar) {
        // do nothing
      }
      else if (CharPercentEscaper.isSafe(c)) {
        builder.append('[').append(lowerCasedChar).append(upperCasedChar).append(']')
        continue
      }
      else {
        builder.append('(').append(lowerCasedChar).append('|').append(upperCasedChar).append('|')
        CharPercentEscaper.escape(encodedUrl.codePointAt(i), builder)
        builder.append(')')
        continue
      }
    }

    if (!CharPercentEscaper.isSafe(c)) {
      builder.append('(').append(c).append('|')
      CharPercentEscaper.escape(encodedUrl.codePointAt(i), builder)
      builder.append(')')
    }
    else  {
      builder.append(c)
    }
  }
}

fun matches(regExp: String, url: Url) = match(regExp, url.toExternalForm())

fun match(regExp: String, input: String): Boolean {
  try {
    // Uses find(), not matches(), so an unanchored pattern may match anywhere in the URL.
    return Pattern.compile(regExp).matcher(input).find()
  }
  catch (e: PatternSyntaxException) {
    LOG.error(e)
    return false
  }

}

// windows disk letter, file path
const val DIRECT_SLASH_OR_DISK_LETTER = "(?:(?:file:\\/\\/)?\\/|(?:[\\w]:))"
const val SLASH = "[\\/|\\\\]"
const val ESCAPED_SLASH = "[/\\\\]"
