// Stand-in for the duplicates plug-in's NodeHash: the hash of one syntax tree node.
package com.jetbrains.clones.core

class NodeHash(val hash: Long)
