/*
 * The selection behind a ListWidget: which indices are selected, and how mouse presses change it.
 */
package compose.widgets

import androidx.compose.ui.input.pointer.PointerKeyboardModifiers

/**
 * Holds which indices of a list are selected. [isIndexSelected] reads snapshot state, so items
 * redraw when the selection changes.
 */
interface ListSelectionModel {
  fun isIndexSelected(index: Int): Boolean

  /**
   * Changes the selection for a mouse press on [index] with [keyboardModifiers] held.
   */
  fun onMousePress(index: Int, keyboardModifiers: PointerKeyboardModifiers)
}
