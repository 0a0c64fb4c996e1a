// Stand-in for the web-symbols plug-in's WebSymbolJsKind: the kind of JavaScript entity a web symbol stands for.
package com.intellij.webSymbols.js

enum class WebSymbolJsKind {
  Variable, Function, Namespace, Class, Type, Alias, Module, Interface, Enum, Property, Method, ObjectLiteral
}
