/*
 * Exercises the static lookups of JSDocInlineTags and JSDocBlockTags. `definitionFor` maps a
 * spelling to a tag definition, and the asserts show matching that ignores case, follows synonyms
 * and ignores dashes. Predicates by name answer what a tag may carry. Custom tags come in through
 * a JSDocCustomTagsHandlerEP registered in host.Registry for the span of one test, with
 * FrameworkTags as its handler. Unregistering the extension makes the tags unknown again.
 */
package com.intellij.lang.javascript.psi.jsdoc

import com.intellij.lang.javascript.psi.jsdoc.impl.JSDocCustomTags
import com.intellij.lang.javascript.psi.jsdoc.impl.JSDocCustomTagsHandlerEP
import host.Registry
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

/**
 * The JSDoc tag tables: names, synonyms and what each tag may carry.
 */
class JSDocTagsTest {
  @Test
  fun inlineTagsResolveSynonymsAndCase() {
    // Both `linkcode` and `LinkPlain` map to the same LINK definition, whose own name is "link".
    assertSame(JSDocInlineTags.LINK, JSDocInlineTags.definitionFor("linkcode"))
    assertSame(JSDocInlineTags.LINK, JSDocInlineTags.definitionFor("LinkPlain"))
    assertTrue(JSDocInlineTags.isKnownTag("TUTORIAL"))
    assertTrue(JSDocInlineTags.isNamepathAllowed("linkplain"))
    assertFalse(JSDocInlineTags.isNamepathAllowed("tutorial"))
    assertTrue(JSDocInlineTags.LINK.isSameName("linkcode"))
    assertEquals("link", JSDocInlineTags.LINK.getName())
  }

  @Test
  fun unknownInlineTagKeepsItsSpelling() {
    // An unknown inline name still yields a definition, one that is inline and keeps the spelling
    // as given, dash and case included.
    val definition = JSDocInlineTags.definitionFor("my-Tag")
    assertEquals("my-Tag", definition.getName())
    assertTrue(definition.isInline())
    // Looking up "my-Tag" above did not make a tag known.
    assertFalse(JSDocInlineTags.isKnownTag("myTag"))
  }

  @Test
  fun blockTagsResolveSynonymsDashesAndCase() {
    assertSame(JSDocBlockTags.PARAM, JSDocBlockTags.definitionFor("arg"))
    assertSame(JSDocBlockTags.PARAM, JSDocBlockTags.definitionFor("Param"))
    assertSame(JSDocBlockTags.RETURNS, JSDocBlockTags.definitionFor("return"))
    // The dash in `class-desc` is ignored when matching CLASSDESC.
    assertSame(JSDocBlockTags.CLASSDESC, JSDocBlockTags.definitionFor("class-desc"))
    assertTrue(JSDocBlockTags.PARAM.isSameName("argument"))
    assertFalse(JSDocBlockTags.PARAM.isSameName("returns"))
    // An unknown block tag name also yields a definition, and it is not inline.
    assertFalse(JSDocBlockTags.definitionFor("nosuchtag").isInline())
  }

  @Test
  fun blockTagRules() {
    assertTrue(JSDocBlockTags.isNamepathRequired("param"))
    assertFalse(JSDocBlockTags.isNamepathRequired("returns"))
    assertTrue(JSDocBlockTags.isTypeAllowed("RETURNS"))
    assertFalse(JSDocBlockTags.isTypeAllowed("author"))
    assertTrue(JSDocBlockTags.isOptionalParamsAllowed("prop"))
    assertTrue(JSDocBlockTags.isForcedAllowed("memberof"))
    assertTrue(JSDocBlockTags.hasCommaSeparatedNamePaths("template"))
    // Only some tags take a type without braces: `type` does, `param` does not.
    assertTrue(JSDocBlockTags.allowNoBracesInType("type"))
    assertFalse(JSDocBlockTags.allowNoBracesInType("param"))
    assertTrue(JSDocBlockTags.noTypeNoBracesIfFollowedByContentOnTheSameLine("returns"))
    assertTrue(JSDocBlockTags.TYPE.hasType())
    assertFalse(JSDocBlockTags.ASYNC.hasDescription())
  }

  @Test
  fun enumeratedDescriptions() {
    // `access` has an enumerated set of values, and "Protected" is in it while "friend" is not. A
    // tag without such a set gives null.
    assertTrue("Protected" in JSDocBlockTags.getEnumValues("access")!!)
    assertFalse("friend" in JSDocBlockTags.getEnumValues("access")!!)
    assertNull(JSDocBlockTags.getEnumValues("param"))
  }

  @Test
  fun visitorGetsTheTagsOwnMethod() {
    val visited = mutableListOf<String>()
    val visitor = object : JSDocCommentVisitor() {
      override fun visitJSDocTag(tag: JSDocTag) {
        visited += "tag"
      }

      override fun visitTypedefTag(tag: JSDocTag) {
        visited += "typedef"
      }
    }
    // The proxy answers null to every call, which suffices because `accept` only passes the tag on
    // to the visitor.
    val tag = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(JSDocTag::class.java)) { _, _, _ -> null } as JSDocTag
    JSDocBlockTags.TYPEDEF.accept(visitor, tag)
    JSDocBlockTags.PARAM.accept(visitor, tag)
    JSDocBlockTags.CALLBACK.accept(visitor, tag)
    // TYPEDEF dispatches to the typedef method, while PARAM and CALLBACK both end up recorded as
    // "tag" by this visitor.
    assertEquals(listOf("typedef", "tag", "tag"), visited)
  }

  @Test
  fun customTagsComeFromRegisteredHandlers() {
    assertFalse(JSDocBlockTags.isKnownTag("vue-prop"))
    // The handler class is given by name, and the bean's `handler` is checked below as the same
    // object the lookup returns.
    val bean = JSDocCustomTagsHandlerEP().apply { implementation = FrameworkTags::class.java.name }
    Registry.registerExtension(JSDocCustomTags.EP_NAME.name, bean)
    try {
      // The lowercase spelling matches the handler's `vueProp`, and isTypeAllowed follows its
      // `allowType = true`.
      assertTrue(JSDocBlockTags.isKnownTag("vueprop"))
      assertTrue(JSDocBlockTags.isTypeAllowed("VueProp"))
      // The definition keeps the handler's spelling "vueProp", not the one looked up.
      val definition = JSDocBlockTags.definitionFor("vueProp")
      assertEquals("vueProp", definition.getName())
      assertSame(bean.handler, JSDocCustomTags.getHandler(definition))
      assertSame(definition, JSDocCustomTags.definitionForBlockTag("vueprop"))
      // The dashed `vue-slot` matches the inline `vueSlot`, which allows no namepath.
      assertTrue(JSDocInlineTags.isKnownTag("vue-slot"))
      assertFalse(JSDocInlineTags.isNamepathAllowed("vueslot"))
    }
    finally {
      // Unregistering in `finally` keeps the custom tags from leaking into other tests even when
      // an assert fails.
      Registry.unregisterExtension(JSDocCustomTags.EP_NAME.name, bean)
    }
    assertFalse(JSDocBlockTags.isKnownTag("vueprop"))
  }
}

/**
 * A custom handler with one block tag that allows a type and one inline tag, both known only while
 * the extension is registered.
 */
class FrameworkTags : JSDocCustomTagsHandler {
  override val customTagsDefinitions: List<JSDocTagDefinition> = listOf(
    JSDocCustomTagDefinition("vueProp", isBlock = true, allowType = true),
    JSDocCustomTagDefinition("vueSlot", isBlock = false))
}
