// Stand-in for the notebooks plug-in's table panel data: the viewer a table panel holds, given to actions by DS_TABLE_DATA_KEY.
package org.jetbrains.plugins.notebooks.tables.panel

import org.jetbrains.plugins.notebooks.tables.api.DSTableViewer

class DSTableData(val viewer: DSTableViewer?)
