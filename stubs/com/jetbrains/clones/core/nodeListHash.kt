// Stand-in for the duplicates plug-in's nodeListHash: one hash of a list of node hashes, in the list's order.
package com.jetbrains.clones.core

fun List<NodeHash>.nodeListHash(): Long = fold(size.toLong()) { result, nodeHash -> 31 * result + nodeHash.hash }
