// Stand-in for the notebooks plug-in's table type data: the library and short name of a table type.
package org.jetbrains.plugins.notebooks.tables.api

class DSTypeDataWithDocumentation(val frameworkName: String, val shortName: String)
