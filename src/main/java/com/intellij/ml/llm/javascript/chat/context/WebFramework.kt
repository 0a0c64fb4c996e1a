package com.intellij.ml.llm.javascript.chat.context

/**
 * Component frameworks named in the chat's technologies line, found by their npm package; the
 * line lists them in this order.
 */
enum class WebFramework(val packageName: String, val presentation: String) {
  REACT("react", "React"),
  ANGULAR("@angular/core", "Angular"),
  VUE("vue", "Vue.js"),
  SVELTE("svelte", "Svelte"),
  SOLID("solid-js", "SolidJS"),
  PREACT("preact", "Preact"),
  NEXT("next", "Next.js"),
  NUXT("nuxt", "Nuxt"),
  ASTRO("astro", "Astro"),
}
