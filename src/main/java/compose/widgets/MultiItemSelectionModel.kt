/*
 * A selection of any number of indices, changed by mouse presses as desktop lists do: a plain
 * press selects one index, Ctrl (or Meta) toggles one, and Shift selects the range from the last
 * plain or Ctrl press.
 */
package compose.widgets

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.input.pointer.PointerKeyboardModifiers
import androidx.compose.ui.input.pointer.isCtrlPressed
import androidx.compose.ui.input.pointer.isMetaPressed
import androidx.compose.ui.input.pointer.isShiftPressed

/**
 * A [ListSelectionModel] in which indices outside [minSelectableIndex]..[maxSelectableIndex] are
 * never selected.
 */
abstract class MultiItemSelectionModel(initialSelectedIndices: Collection<Int>) : ListSelectionModel {
  abstract val minSelectableIndex: Int
  abstract val maxSelectableIndex: Int

  /**
   * Held unfiltered, as a subclass's bounds are not known while this constructor runs; reads
   * leave out the indices outside them.
   */
  private var selection: Set<Int> by mutableStateOf(initialSelectedIndices.toSet())

  /**
   * Where a Shift press starts its range: the index of the last plain or Ctrl press.
   */
  private var anchorIndex: Int? = null

  /**
   * The selected indices, in the order they were selected.
   */
  val selectedIndices: Set<Int>
    get() = selection.filterTo(LinkedHashSet(), ::isSelectable)

  /**
   * Replaces the selection with [indices]; those outside the selectable range stay unselected.
   */
  fun selectIndices(indices: Collection<Int>) {
    selection = indices.toSet()
  }

  override fun isIndexSelected(index: Int): Boolean = isSelectable(index) && index in selection

  override fun onMousePress(index: Int, keyboardModifiers: PointerKeyboardModifiers) {
    val anchor = anchorIndex
    when {
      keyboardModifiers.isShiftPressed && anchor != null ->
        selectIndices((minOf(anchor, index)..maxOf(anchor, index)).toList())
      keyboardModifiers.isCtrlPressed || keyboardModifiers.isMetaPressed -> {
        anchorIndex = index
        selectIndices(if (isIndexSelected(index)) selectedIndices - index else selectedIndices + index)
      }
      else -> {
        anchorIndex = index
        selectIndices(listOf(index))
      }
    }
  }

  private fun isSelectable(index: Int) = index in minSelectableIndex..maxSelectableIndex
}
