// Stand-in for the notebooks plug-in's DSTableText: the texts a table viewer shows (title and hint).
package org.jetbrains.plugins.notebooks.tables.api

class DSTableText(val title: String, val hint: String)
