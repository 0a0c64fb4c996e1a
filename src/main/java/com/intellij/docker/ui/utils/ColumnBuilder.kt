package com.intellij.docker.ui.utils

import com.intellij.util.ui.ColumnInfo
import org.jetbrains.annotations.Nls

/**
 * Builds the columns of a table view: text columns and check-box columns, read and written through the given functions.
 */
class ColumnBuilder<T> {
  private val myColumns = mutableListOf<ColumnInfo<T, *>>()

  /**
   * A text column; without a setter its cells can't be edited.
   */
  fun column(@Nls name: String, getter: (T) -> String?, setter: ((T, String) -> Unit)? = null, sizeComparator: Comparator<T>? = null) {
    myColumns.add(object : ColumnInfo<T, String>(name) {
      override fun valueOf(item: T): String? = getter(item)

      override fun isCellEditable(item: T): Boolean = setter != null

      override fun setValue(item: T, value: String) {
        setter?.invoke(item, value)
      }

      override fun getComparator(): Comparator<T>? = sizeComparator
    })
  }

  fun booleanColumn(@Nls name: String, getter: (T) -> Boolean, setter: (T, Boolean) -> Unit) {
    myColumns.add(object : ColumnInfo<T, Boolean>(name) {
      override fun valueOf(item: T): Boolean = getter(item)

      override fun getColumnClass(): Class<*> = java.lang.Boolean::class.java

      override fun isCellEditable(item: T): Boolean = true

      override fun setValue(item: T, value: Boolean) {
        setter(item, value)
      }
    })
  }

  fun build(): Array<ColumnInfo<T, *>> = myColumns.toTypedArray()
}
