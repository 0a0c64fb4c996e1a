/*
 * Loads diagnostic templates (code to message) through the supplied reader and keeps one file's
 * index in memory behind a soft reference. getTemplates either looks up a code directly or ranks
 * templates by how many search tokens they share with a message. Building the index picks one
 * tokenization for the whole file, tokenizes every template with it, and maps each token's hash
 * code to the codes whose templates contain it. Queries are tokenized the same way, so their
 * hashes line up with the index.
 */
package com.intellij.lang.typescript.compiler.languageService

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap
import java.lang.ref.SoftReference
import java.nio.file.Path
import java.util.regex.Pattern

class DiagnosticTemplatesMemoryCache(private val myReadFile: (file: Path) -> Sequence<Pair<Int, String>>) {
  /**
   * Holds at most one file's data. Either a cleared reference or a different file makes
   * getTemplates rebuild it.
   */
  @Volatile
  private var myCachedData = SoftReference<CachedData>(null)
  
  sealed class GetCriteria
  class GetByCode(val code: Int) : GetCriteria()
  class SearchByMessage(val message: String, val maxResults: Int = 16) : GetCriteria()

  fun getTemplates(file: Path, getCriteria: GetCriteria): List<String> {
    val data: CachedData = myCachedData.get().let {
      if (it?.myFile == file)
        it
      else
        createCachedData(file).also {
          myCachedData = SoftReference(it)
        }
    }

    return when (getCriteria) {
      is GetByCode -> listOfNotNull(data.myCodeToTemplate[getCriteria.code])
      is SearchByMessage -> searchIndex(getCriteria, data)
    }
  }

  private fun searchIndex(criteria: SearchByMessage, cachedData: CachedData): List<String> {
    // Counts, for each code, how many query tokens hit its template. A token that appears twice in
    // the query counts twice.
    val codeToMatchedTokensCount = Int2IntOpenHashMap(cachedData.myCodeToTemplate.size)
    codeToMatchedTokensCount.defaultReturnValue(0)

    for (token in getSearchTokens(criteria.message, cachedData.mySearchTokenizationWay)) {
      // Lookup is by token hash only, matching how createCachedData keyed the index.
      for (code in cachedData.myTokenHashToCodes[token.hashCode()] ?: emptyArray()) {
        codeToMatchedTokensCount.addTo(code, 1)
      }
    }

    // Sorts by highest count first, e.g. for query tokens "Cann" and "find" a template holding
    // both scores 2 and ranks ahead of one holding only "find". Ties follow the map's iteration
    // order.
    return codeToMatchedTokensCount.asSequence()
      .sortedByDescending { it.value }
      .mapNotNull { cachedData.myCodeToTemplate[it.key] }
      .take(criteria.maxResults)
      .toList()
  }

  private fun createCachedData(file: Path): CachedData {
    val codeToTemplate: Map<Int, String> = myReadFile(file)
      .toMap(Int2ObjectOpenHashMap())
      .also { it.trim() }

    // The number of distinct letters across all templates decides the tokenization for the whole
    // file.
    val uniqueLettersInDiagnostics =
      codeToTemplate.values.asSequence()
        .flatMap { it.toCharArray().asSequence() }
        .filter { it.isLetter() }
        .distinct().count()

    // A large alphabet indicates logographic text, which is tokenized by shorter letter groups
    val tokenizationWay = if (uniqueLettersInDiagnostics < 300) {
      SearchTokenizationWay.WordStart
    } else {
      SearchTokenizationWay.AdjacentLogographs
    }

    val tokenHashToCodes: MutableMap<Int, MutableSet<Int>> = HashMap()

    codeToTemplate.forEach { (code, template) ->
      for (token in getSearchTokens(template, tokenizationWay)) {
        val hash = token.hashCode()
        // Each hash keeps a set, so a code is listed once even if its template repeats a token.
        tokenHashToCodes.compute(hash) { _, codes ->
          val result = codes ?: HashSet()
          result.add(code)
          result
        }
      }
    }

    // Sets become arrays and the map is trimmed before caching.
    val tokenHashToCodesArrays: Map<Int, Array<Int>> = tokenHashToCodes.asSequence()
      .map { it.key to it.value.toTypedArray() }
      .toMap(Int2ObjectOpenHashMap())
      .also { it.trim() }

    return CachedData(file, tokenizationWay, codeToTemplate, tokenHashToCodesArrays)
  }

  private fun getSearchTokens(text: String, tokenizationWay: SearchTokenizationWay): Sequence<String> = sequence {
    val pattern = when (tokenizationWay) {
      SearchTokenizationWay.WordStart -> myWordStartPattern
      SearchTokenizationWay.AdjacentLogographs -> myAdjacentLogographsPattern
    }

    val matcher = pattern.matcher(text)

    while (matcher.find()) {
      yield(matcher.group("token"))
    }
  }

  internal enum class SearchTokenizationWay {
    WordStart,
    AdjacentLogographs
  }

  internal class CachedData(
    val myFile: Path,
    val mySearchTokenizationWay: SearchTokenizationWay,
    val myCodeToTemplate: Map<Int, String>,
    val myTokenHashToCodes: Map<Int, Array<Int>>
  )

  /**
   * Takes the first one to four letters of each letter run, e.g. "Cannot find name" gives "Cann",
   * "find" and "name".
   */
  internal val myWordStartPattern: Pattern = Pattern.compile("(?<token>\\p{L}{1,4})\\p{L}*")
  /**
   * ASCII letters never start a token, so plain Latin words yield nothing. Each other letter run
   * yields its first one or two letters, e.g. an unspaced run of four logographs gives a single
   * two-letter token.
   */
  internal val myAdjacentLogographsPattern: Pattern = Pattern.compile("(?![a-zA-Z])(?<token>\\p{L}{1,2})\\p{L}*")
}
