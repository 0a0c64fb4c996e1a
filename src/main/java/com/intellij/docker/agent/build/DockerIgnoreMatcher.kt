/*
 * Compiles one .dockerignore line into a matcher and tests slash-separated paths against it.
 * compile trims the line and turns comment lines into a matcher that never matches. It strips "!",
 * a leading "./" or "/" and a trailing "/", then scans the pattern once to pick the simplest
 * strategy that fits: exact equality, prefix, suffix or a regex. match normalizes the path before
 * the chosen strategy runs. An exclusion wraps another matcher so that a hit reports EXCLUDED
 * instead of MATCHED, and compiled regexes are shared through a bounded cache.
 */
package com.intellij.docker.agent.build

import com.google.common.cache.CacheBuilder
import com.google.common.cache.CacheLoader
import com.google.common.cache.LoadingCache
import org.apache.commons.io.FilenameUtils
import java.util.LinkedList
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import kotlin.reflect.KClass

/**
 * Matches paths against .dockerignore patterns.
 */
internal sealed class DockerIgnoreMatcher {

  protected abstract fun doMatch(path: String): MatchResult

  fun match(path: String): MatchResult {
    // With true, FilenameUtils.normalize writes separators as "/" and collapses "." and ".."
    // segments, so Windows-style or relative input compares like the compiled patterns.
    val normalizedPath = FilenameUtils.normalize(path, true)
    return doMatch(normalizedPath)
  }
  val isExclusion: Boolean get() = this is Exclusion

  enum class MatchResult {
    MATCHED,
    NOT_MATCHED,
    EXCLUDED;

    val isMatched: Boolean get() = this == MATCHED
  }

  private class BySuffix(private val suffix: String) : DockerIgnoreMatcher() {
    override fun doMatch(path: String): MatchResult {
      val isMatched = testMatchingBy(path, suffix) { targetFile, s ->
        // "**/name" keeps its "/" in the suffix, so a top-level "name" is tested as "/name"
        "/$targetFile".endsWith(s)
      }
      return if (isMatched) MatchResult.MATCHED else MatchResult.NOT_MATCHED
    }

  }

  private class ByRegEx(pattern: String) : DockerIgnoreMatcher() {
    /**
     * Identical regex strings from different patterns reuse one compiled Pattern from the shared
     * cache.
     */
    private val myPatten: Pattern = PATTERN_CACHE.get(pattern)

    override fun doMatch(path: String): MatchResult {
      // matches() requires the whole path to fit, and no parent folders are tried, so "*.txt"
      // matches "a.txt" but not "d/a.txt".
      return if (myPatten.matcher(path).matches()) MatchResult.MATCHED else MatchResult.NOT_MATCHED
    }

  }

  private class ByPrefix(private val prefix: String) : DockerIgnoreMatcher() {
    override fun doMatch(path: String): MatchResult {
      return if (path.startsWith(prefix)) MatchResult.MATCHED else MatchResult.NOT_MATCHED
    }
  }

  private class ByEquals(val value: String) : DockerIgnoreMatcher() {
    override fun doMatch(path: String): MatchResult {
      // Exact equality on the path or any parent folder, so "foo" matches "foo/bar/baz".
      val isMatched = testMatchingBy(path, value) { targetFile, s ->
        targetFile == s
      }
      return if (isMatched) MatchResult.MATCHED else MatchResult.NOT_MATCHED
    }
  }

  /**
   * Returned for comment lines.
   */
  private object DummyMatcher : DockerIgnoreMatcher() {
    override fun doMatch(path: String): MatchResult {
      return MatchResult.NOT_MATCHED
    }
  }

  private class Exclusion(private val delegate: DockerIgnoreMatcher) : DockerIgnoreMatcher() {
    override fun doMatch(path: String): MatchResult {
      // Reports EXCLUDED on a hit and NOT_MATCHED otherwise, never MATCHED.
      return if (delegate.match(path).isMatched) {
        MatchResult.EXCLUDED
      }
      else {
        MatchResult.NOT_MATCHED
      }
    }
  }

  companion object {
    /**
     * Entries expire ten minutes after their last access, and at most 1000 are kept; on a miss the
     * loader compiles the key.
     */
    private val PATTERN_CACHE: LoadingCache<String, Pattern> = CacheBuilder.newBuilder()
      .expireAfterAccess(10, TimeUnit.MINUTES)
      .maximumSize(1000)
      .build(CacheLoader.from<String, Pattern> { key -> Pattern.compile(key) })

    /**
     * A pattern that matches a folder also matches everything in it, so the path and each of its
     * parent folders are tested ("a/b/c", "a/b", "a"); a leading "/" is ignored.
     */
    private fun testMatchingBy(path: String, pattern: String, predicate: (String, String) -> Boolean): Boolean {
      var current = path.removePrefix("/")
      while (current.isNotEmpty()) {
        if (predicate(current, pattern)) return true
        // When no "/" remains, the empty default ends the loop after the top-level folder has been
        // tested.
        current = current.substringBeforeLast('/', "")
      }
      return false
    }

    /**
     * Only these characters are escaped; "*", "?", "[" and "]" never reach this check because the
     * scan handles them itself.
     */
    private fun isShouldBeEscaped(ch: Char): Boolean = ch in ".+(){}^$|\\"

    private fun escapeChar(ch: Char): String = "\\" + ch

    fun compile(ignorePattern: String): DockerIgnoreMatcher {
      var normalizedPattern = ignorePattern.trim()
      // After trimming, a line that starts with "#" is a comment.
      if (normalizedPattern.startsWith("#")) {
        return DummyMatcher
      }
      val isExclusion = normalizedPattern.startsWith("!")
      if (isExclusion) {
        normalizedPattern = normalizedPattern.removePrefix("!").trim()
      }
      //To unify parsing same way on both Linux and Windows
      normalizedPattern = normalizedPattern.replace("\\", "/")
      // Only one "./" or "/" is removed at the front; any further leading slashes are skipped
      // during the scan.
      normalizedPattern = normalizedPattern.removePrefix("./").removePrefix("/").removeSuffix("/")
      val sep = '/'
      // poll and peek return null once the queue is empty, so a trailing "*" sees null as its next
      // character and is treated as a single star.
      val queue = LinkedList(normalizedPattern.toList())

      // Starts as exact equality; a wildcard or bracket switches the strategy below.
      var matcher: KClass<out DockerIgnoreMatcher> = ByEquals::class
      // The regex accepts an optional leading "/" on the tested path.
      var regStr = "^[$sep]?"

      // Counts consumed tokens except skipped leading separators, so steps == 0 means the pattern
      // starts with "**".
      var steps = 0
      while (queue.isNotEmpty()) {
        val ch = queue.poll()
        if (ch == '*') {
          val next = queue.peek()
          if (next == '*') {
            queue.poll()
            if (queue.peek() == sep) {
              queue.poll()
            }
            if (queue.isEmpty()) {
              if (matcher == ByEquals::class) {
                matcher = ByPrefix::class
              }
              else {
                regStr += ".*"
                matcher = ByRegEx::class
              }
            }
            else {
              matcher = ByRegEx::class
              regStr += "(.*$sep)?"
            }
            if (steps == 0) {//when we have '**abc'
              // A later wildcard or bracket can still replace this with ByRegEx; a lone "**"
              // leaves an empty suffix, which every non-empty path ends with.
              matcher = BySuffix::class
            }
          }
          else {
            // A single "*" spans any run of characters within one path segment.
            regStr += "[^$sep]*"
            matcher = ByRegEx::class
          }
        }
        else if (ch == '?') {
          regStr += "[^$sep]"
          matcher = ByRegEx::class
        }
        else if (ch == '[' || ch == ']') {
          // Brackets pass through unescaped, so the pattern can use regex character classes.
          regStr += ch
          matcher = ByRegEx::class
        }
        else if (ch == sep) {
          if (steps == 0) {
            //lets skip leading separator
            continue
          }
          regStr += ch
        }
        else {
          if (isShouldBeEscaped(ch)) {
            regStr += escapeChar(ch)
          }
          else {
            regStr += ch
          }
        }
        steps++
      }
      regStr += "$"

      // Compares KClass values, and only the four classes assigned above can reach it.
      val matcherInstance = when (matcher) {
        ByRegEx::class -> ByRegEx(regStr)
        BySuffix::class -> BySuffix(normalizedPattern.removePrefix("**"))
        ByPrefix::class -> ByPrefix(normalizedPattern.removeSuffix("**"))
        ByEquals::class -> ByEquals(normalizedPattern)
        else -> throw IllegalStateException()
      }
      // "!*.log", for example, yields an Exclusion that reports EXCLUDED for "a.log".
      return if (isExclusion) Exclusion(matcherInstance) else matcherInstance
    }
  }

}
