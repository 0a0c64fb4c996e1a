// Stand-in for the host platform's CollapseState: whether a collapsible part of a declarative hint starts expanded or collapsed.
package com.intellij.codeInsight.hints.declarative

enum class CollapseState {
  Expanded,
  Collapsed,
  NoPreference
}
