package com.intellij.lang.typescript.compiler.languageService

import com.intellij.lang.javascript.validation.JSTooltipWithHtmlHighlighter
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.xml.util.XmlStringUtil
import java.util.regex.Pattern

internal object DiagnosticMessageParser {

  fun fragmentsToHtml(fragments: List<Fragment>, project: Project): String {
    return removeQuotesAndLastDot(fragments)
      .map {
        when (it) {
          is Fragment.Code -> highlightCode(truncateIfTooLong(it.text), project)
          is Fragment.PlainText -> XmlStringUtil.escapeString(truncateIfTooLong(it.text))
          else -> XmlStringUtil.escapeString(truncateIfTooLong(it.text))
        }
      }.joinToString(separator = "")

  }

  // убирает кавычки вокруг кода и точку в конце сообщения
  private fun removeQuotesAndLastDot(fragments: List<Fragment>): Sequence<Fragment> =
    sequence(DiagnosticMessageParserRemoveQuotesAndLastDotClosure(fragments))

  /**
   * Обрезает текст до максимальной длины из реестра,
   * заменяя хвост на "...".
   */
  @Suppress("UnstableApiUsage")
  internal fun truncateIfTooLong(text: String): String {
    val maxLength = Registry.get("ts.highlightCodeInErrorTooltips.maxFragmentLength").asInteger()
    return if (text.length <= maxLength) {
      text
    }
    else {
      // For example, maxLength 10 on a 15-character text keeps 7 characters plus "...", giving 10
      // characters in all.
      text.substring(0, maxLength - 3) + "..."
    }
  }


  /**
   * Matches the TypeScript elision marker "... N more ...;" and captures N. Its placeholder below
   * keeps N in the digits group, so the count survives highlighting and is written back unchanged.
   */
  private val myMoreInputPattern = Pattern.compile("\\.\\.\\. (\\d+) more \\.\\.\\.;")

  private val myMoreReplacementPattern = Pattern.compile("/\\*BUhZknQPcSRRQXyT(\\d+)GihKTTwjRXvSLExT\\*/")

  private val myEllipsisInGenericParamsInputPattern = Pattern.compile("(?<=<)\\.\\.\\.(?=>)")

  private val myEllipsisInGenericParamsReplacementPattern = Pattern.compile("/\\*mGjFYjwJRMjqpROj\\*/")

  private val myEllipsisPropertiesInputPattern = Pattern.compile("\\.\\.\\.;")

  private val myEllipsisPropertiesReplacementPattern = Pattern.compile("/\\*qGbNUnlPoCLKOzOh\\*/")

  /**
   * Перед подсветкой заменяем " ... N more ...;" и многоточия
   * на комментарии-заглушки, чтобы код разобрался,
   * а после подсветки возвращаем их обратно.
   */
  internal fun highlightCode(text: String, project: Project): String {
    return myMoreInputPattern.matcher(text).replaceAll { match ->
      "\n" + myMoreReplacementPattern.pattern().replace("(\\d+)", match.group(1))
    }.let {
      // replace all '...' that are used for implicit types in generic params
      // with comment
      myEllipsisInGenericParamsInputPattern.matcher(it).replaceAll(myEllipsisInGenericParamsReplacementPattern.pattern())
    }.let {
      // replace '...;' used inside object types with comment
      myEllipsisPropertiesInputPattern.matcher(it).replaceAll(myEllipsisPropertiesReplacementPattern.pattern())
    }.let {
      JSTooltipWithHtmlHighlighter.highlightTypeOrStmt(project, it)
    }.let {
      myEllipsisPropertiesReplacementPattern.matcher(it).replaceAll(myEllipsisPropertiesInputPattern.pattern())
    }.let {
      // The input pattern text is "(?<=<)\.\.\.(?=>)". Removing the lookarounds leaves "\.\.\.",
      // which replaceAll outputs as "...", since a backslash in a replacement escapes the next
      // character.
      myEllipsisInGenericParamsReplacementPattern.matcher(it).replaceAll(myEllipsisInGenericParamsInputPattern.pattern().removeSurrounding("(?<=<)", "(?=>)"))
    }.let {
      myMoreReplacementPattern.matcher(it).replaceAll { match ->
        myMoreInputPattern.pattern().replace("(\\d+)", match.group(1))
      }
    }
  }

  fun parse(message: String, code: Int, project: Project, languageServiceInfo: LanguageServiceInfo?): List<Fragment> {
    if (!isEnabled()) {
      return listOf(Fragment.PlainText(message))
    }

    // Zero or negative codes have no template to look up, so a search by message text is used
    // instead.
    if (code <= 0) {
      return parseUnknownCode(message, project, languageServiceInfo)
    }

    return getTemplates(DiagnosticTemplatesMemoryCache.GetByCode(code), project, languageServiceInfo)
      .firstOrNull()
      ?.let { parseByTemplate(message, it).toList() } ?: listOf(Fragment.NotParsed(message))
  }

  fun isEnabled() = Registry.`is`("ts.highlightCodeInErrorTooltips.enabled", true)

  private fun parseUnknownCode(message: String, project: Project, languageServiceInfo: LanguageServiceInfo?): List<Fragment> {
    // кода нет, так что мы перебираем шаблоны,
    // чтобы найти первый который подходит целиком
    // это нужно для случая, когда на одно сообщение есть несколько похожих шаблонов
    // например
    // '{0}' modifier can only appear on a type parameter of a function, method or class' и
    // '{0}' modifier can only appear on a type parameter of a function, method, class or interface'
    // оба имеют одинаковые фрагменты плоского и кода

    // если такой не находится - выбираем шаблон с максимальным количеством фрагментов, найденных в сообщении
    // в надежде что это и есть искомый паттерн.

    var bestSoFar: List<Fragment> = emptyList()
    for (template in getTemplates(DiagnosticTemplatesMemoryCache.SearchByMessage(message), project, languageServiceInfo)) {
      val fragments = parseByTemplate(message, template).toList()
      when {
        // сообщение не распарсилось
        fragments.isEmpty() || fragments.first() is Fragment.NotParsed -> {
          continue
        }
        //  мы распарсили шаблон целиком -> то что нужно, возвращаем его
        fragments.none { it is Fragment.NotParsed } -> {
          return fragments
        }
        //  частично распарсили шаблон (с NotParsed). Сохраняем его и ищем дальше
        else -> if (fragments.size > bestSoFar.size) {
          bestSoFar = fragments
        }
      }
    }

    if (bestSoFar.isNotEmpty()) {
      return bestSoFar
    }
    return listOf(Fragment.NotParsed(message))
  }

  /**
   * Sources are yielded in priority order: the localized templates, then the English templates for
   * the language version, then the application-wide fallback. The sequence is lazy, so later
   * sources are queried only if the caller keeps iterating.
   */
  private fun getTemplates(getCriteria: DiagnosticTemplatesMemoryCache.GetCriteria, project: Project, languageServiceInfo: LanguageServiceInfo?): Sequence<String> = sequence {
    if (languageServiceInfo != null && languageServiceInfo.locale != null) {
      val templates = project.getService(DiagnosticTemplatesLocalizedProvider::class.java)?.getTemplates(languageServiceInfo.servicePath, languageServiceInfo.locale, getCriteria)
      yieldAll(templates ?: emptyList())
    }

    // For language version "5.2.2" the English provider is skipped, so only the localized and
    // fallback templates are used.
    if (languageServiceInfo != null && languageServiceInfo.languageVersion != "5.2.2") {
      val templates = project.getService(DiagnosticTemplatesEnProvider::class.java)?.getTemplates(languageServiceInfo.languageVersion, getCriteria)
      yieldAll(templates ?: emptyList())
    }

    val templates = ApplicationManager.getApplication().getService(DiagnosticTemplatesFallbackProvider::class.java).getTemplates(getCriteria)

    yieldAll(templates)
  }

  private fun parseByTemplate(message: String, template: String): Sequence<Fragment> = sequence {
    val templateFragments: List<TemplateFragment> = DiagnosticTemplateParser.parse(template).toList()
    var pos = 0
    for ((i, templateFragment) in templateFragments.withIndex()) {
      if (templateFragment is TemplateFragment.PlainText) {
//        если текущий фрагмент - PlainText
//        ищем его на текущей позиции в сообщении
        val fragmentPos = message.indexOf(templateFragment.text, pos)
        if (fragmentPos == -1) {
//        не нашли -> парсим дальше уже не можем
          break
        }
        if (fragmentPos != pos) {
//        убираем мусор
          yield(Fragment.Code(message.substring(pos, fragmentPos)))
        }
//        добавляем подстроку
        yield(Fragment.PlainText(templateFragment.text))
//        обновляем позицию
        pos = fragmentPos + templateFragment.text.length
      }
      else if (templateFragment is TemplateFragment.Code && i == templateFragments.lastIndex) {
//        если код и это последний фрагмент - то всё, что дальше его - код
        val newlineIndex = message.indexOf('\n', pos) // убираем всё, начиная с первого перевода строки
        val endIndex = if (newlineIndex != -1) newlineIndex else message.length
        if (pos < endIndex) {
          yield(Fragment.Code(message.substring(pos, endIndex)))
        }
        pos = endIndex
      }
      else {
//        код не в конце: его выделит следующий найденный PlainText
        continue
      }
    }

    //    конец шаблона
    if (pos < message.length) {
      yield(Fragment.NotParsed(message.substring(pos)))
    }
  }

}
