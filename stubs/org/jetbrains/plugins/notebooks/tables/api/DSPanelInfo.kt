// Stand-in for the notebooks plug-in's DSPanelInfo: where a table panel is shown (its editor and notebook cell).
package org.jetbrains.plugins.notebooks.tables.api

import com.intellij.openapi.editor.Editor
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines

class DSPanelInfo(val editor: Editor?, val interval: NotebookCellLines.Interval?)
