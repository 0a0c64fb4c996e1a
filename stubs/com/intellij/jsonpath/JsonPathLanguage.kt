// Stand-in for the JSONPath plug-in's JsonPathLanguage: the language of JSONPath expressions.
package com.intellij.jsonpath

import com.intellij.lang.Language

object JsonPathLanguage : Language("JSONPath")
