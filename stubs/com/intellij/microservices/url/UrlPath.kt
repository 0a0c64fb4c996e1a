// Stand-in for the microservices plug-in's UrlPath: a URL path as a list of segments, each exact text or a variable.
package com.intellij.microservices.url

class UrlPath(val segments: List<PathSegment>) {
  sealed class PathSegment {
    data class Exact(val value: String) : PathSegment()

    data class Variable(val variableName: String?) : PathSegment()
  }

  /** Both paths have as many segments, and each pair is equal exact text or has a variable on either side. */
  fun isCompatibleWith(other: UrlPath): Boolean =
    segments.size == other.segments.size && segments.zip(other.segments).all { (mine, theirs) ->
      mine is PathSegment.Variable || theirs is PathSegment.Variable || mine == theirs
    }

  override fun equals(other: Any?): Boolean = other is UrlPath && segments == other.segments

  override fun hashCode(): Int = segments.hashCode()

  override fun toString(): String = segments.joinToString("/", prefix = "/") {
    when (it) {
      is PathSegment.Exact -> it.value
      is PathSegment.Variable -> "{${it.variableName.orEmpty()}}"
    }
  }

  /** Writes a path segment by segment; exact text stays as it is. */
  interface PathSegmentRenderer {
    fun visitExact(exact: PathSegment.Exact): String = exact.value

    fun visitVariable(variable: PathSegment.Variable): String

    fun visitUndefined(): String
  }

  /** The segments as the renderer writes them, joined by slashes (no leading slash). */
  fun getPresentation(renderer: PathSegmentRenderer): String = segments.joinToString("/") {
    when (it) {
      is PathSegment.Exact -> renderer.visitExact(it)
      is PathSegment.Variable -> renderer.visitVariable(it)
    }
  }

  companion object {
    @JvmField
    val EMPTY: UrlPath = UrlPath(emptyList())

    /** The paths the path stands for: its segments are all exact or variable, so the path alone. */
    @JvmStatic
    fun combinations(path: UrlPath): Sequence<UrlPath> = sequenceOf(path)
  }
}
