// Stand-in for the host platform's JoinOrSplit: which way a list split/join context is asked to change a list.
package com.intellij.openapi.editor.actions.lists

enum class JoinOrSplit { JOIN, SPLIT }
