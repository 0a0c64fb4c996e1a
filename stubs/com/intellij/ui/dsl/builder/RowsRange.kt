// Stand-in for the host platform's UI DSL RowsRange: rows added together, e.g. under a group title.
package com.intellij.ui.dsl.builder

class RowsRange internal constructor(val rows: List<Row>)
