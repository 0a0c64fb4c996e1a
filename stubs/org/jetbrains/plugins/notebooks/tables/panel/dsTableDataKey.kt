// Stand-in for the notebooks plug-in's DS_TABLE_DATA_KEY: the data key of the table panel in an action's context.
package org.jetbrains.plugins.notebooks.tables.panel

import com.intellij.openapi.actionSystem.DataKey

val DS_TABLE_DATA_KEY: DataKey<DSTableData> = DataKey.create("DS_TABLE_DATA")
