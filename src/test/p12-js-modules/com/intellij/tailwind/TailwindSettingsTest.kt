/*
 * Tests the Tailwind project settings and the CSS descriptor provider. The settings tests open a
 * project in a temporary folder, write a raw JSON string into lspConfiguration and check what the
 * static helpers read back, so each assertion depends on the assignment made just before it. The
 * provider test needs no project, because it uses reflective proxies in place of real PSI
 * elements.
 */
package com.intellij.tailwind

import com.intellij.psi.css.CssAtRule
import com.intellij.psi.css.CssMedia
import com.intellij.psi.PsiElement
import com.intellij.tailwind.settings.TailwindSettings
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.lang.reflect.Proxy
import java.nio.file.Path

class TailwindSettingsTest {
  /**
   * Starts the host launcher on the folder with an empty callback; the non-null assertion fails
   * the test if no project is opened.
   */
  private fun openProject(folder: Path) = Launcher.run(arrayOf(folder.toString())) {}.project!!

  @Test
  fun `project settings give the language server configuration and its custom languages`(@TempDir folder: Path) {
    val project = openProject(folder)
    val settings = TailwindSettings.getInstance(project)
    // Before any configuration is set, the defaults already map razor to html and include jinja2.
    assertEquals("html", TailwindSettings.getCustomLanguagesGson(project)!!["razor"].asString)
    assertTrue(TailwindSettings.hasCustomLanguage(project, "jinja2"))

    // A configured includeLanguages object replaces the defaults rather than adding to them, so
    // jinja2 is no longer known afterwards.
    settings.lspConfiguration = """{"includeLanguages": {"twig": "html"}}"""
    assertEquals(setOf("twig"), TailwindSettings.getCustomLanguagesGson(project)!!.keySet())
    assertTrue(TailwindSettings.hasCustomLanguage(project, "twig"))
    assertFalse(TailwindSettings.hasCustomLanguage(project, "jinja2"))
  }

  @Test
  fun `invalid or non-object configuration falls back to the defaults`(@TempDir folder: Path) {
    val project = openProject(folder)
    val settings = TailwindSettings.getInstance(project)

    // Malformed JSON falls back to the default configuration, where validate is true and ftl is a
    // custom language.
    settings.lspConfiguration = "{ not json"
    assertTrue(TailwindSettings.getParsedLspConfigurationGson(project)["validate"].asBoolean)
    assertTrue(TailwindSettings.hasCustomLanguage(project, "ftl"))

    // A JSON array parses but is not an object: getCustomLanguagesGson still returns the default
    // map with ftl, while hasCustomLanguage reports ftl as absent.
    settings.lspConfiguration = "[1, 2]"
    assertEquals("html", TailwindSettings.getCustomLanguagesGson(project)!!["ftl"].asString)
    assertFalse(TailwindSettings.hasCustomLanguage(project, "ftl"))
  }

  /**
   * Builds a dynamic proxy implementing T whose every method returns answer(method name); reified
   * T supplies the class, and any method the lambda does not answer returns null.
   */
  private inline fun <reified T : PsiElement> psi(noinline answer: (String) -> Any?): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ -> answer(method.name) } as T

  @Test
  fun `tailwind at-rules and functions are known to CSS`() {
    val provider = TailwindElementDescriptorProvider()
    val apply = psi<CssAtRule> { if (it == "getName") "@apply" else null }
    val media = psi<CssAtRule> { if (it == "getName") "@media" else null }
    assertTrue(provider.skipUnknownAtRuleCheck(apply))
    assertFalse(provider.skipUnknownAtRuleCheck(media))

    // theme is found without a context, but screen is only offered when the element's parent is a
    // CssMedia rule.
    assertEquals(listOf("theme"), provider.findFunctionDescriptors("theme", null).map { it.name })
    assertTrue(provider.findFunctionDescriptors("screen", null).isEmpty())
    val inMedia = psi<PsiElement> { if (it == "getParent") psi<CssMedia> { null } else null }
    assertEquals(listOf("screen"), provider.findFunctionDescriptors("screen", inMedia).map { it.name })
  }
}
