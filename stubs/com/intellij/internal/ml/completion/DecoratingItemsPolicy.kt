// Stand-in for the host platform's DecoratingItemsPolicy (ML completion ranking): when the ranking marks its top items; here only the policies' thresholds are kept, since no ML ranking runs.
package com.intellij.internal.ml.completion

interface DecoratingItemsPolicy {
  class ByAbsoluteThreshold(val minScoreToDecorateItem: Double) : DecoratingItemsPolicy

  class ByRelativeThreshold(val minScoreToDecorateItem: Double) : DecoratingItemsPolicy

  class Composite(vararg val policies: DecoratingItemsPolicy) : DecoratingItemsPolicy
}
