/*
 * Wraps a LazyListScope so that each item added through it gets a running selectable index and is
 * drawn in a SelectableBox whose selected look comes from the selection model. Each add call reads
 * the current count before handing content to the delegate, so indices follow call order. Mouse
 * presses on an item are forwarded to the model with that index and the event's keyboard
 * modifiers.
 */
package compose.widgets

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEvent
import compose.input.KeyboardModifierMatcher
import compose.input.onMousePress
import compose.utils.SelectableBox
import compose.utils.SelectionColors

/**
 * A [LazyListScope] which wraps the items added to it in a [SelectableBox] that draws them with the
 * provided [selectionColors] according to whether they are selected in [selectionModel], and which
 * forwards mouse presses on the items to [selectionModel].
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalComposeUiApi::class)
internal class ListWidgetScope(
  val delegate: LazyListScope,
  val selectionModel: ListSelectionModel,
  val selectionColors: SelectionColors,
  val drawSelectableAsFocused: (() -> Boolean)? = null
) : LazyListScope {
  /**
   * Count of selectable indices handed out so far; the next item or block starts at this value.
   */
  private var addedItemCount = 0

  @Composable
  private fun itemWrapper(lazyItemScope: LazyItemScope, itemIndex: Int, content: @Composable LazyItemScope.() -> Unit) {
    // Keyed on model and index so a reused slot re-derives its selection state, which then updates
    // whenever state read by isIndexSelected changes.
    val isSelected by remember(selectionModel, itemIndex) { derivedStateOf { selectionModel.isIndexSelected(itemIndex) } }
    val drawFocused = drawSelectableAsFocused?.invoke()
    val onPress = remember(this, itemIndex) {
      { event: PointerEvent ->
        selectionModel.onMousePress(itemIndex, event.keyboardModifiers)
      }
    }

    SelectableBox(
      isSelected,
      selectionColors,
      drawFocused,
      Modifier.onMousePress(keyboardModifiers = KeyboardModifierMatcher.Any, onPress = onPress)
    ) {
      lazyItemScope.content()
    }
  }

  override fun item(key: Any?, contentType: Any?, content: @Composable LazyItemScope.() -> Unit) {
    // Copied to a local because the lambda runs later during composition, after addedItemCount has
    // moved on.
    val currentIndex = addedItemCount
    delegate.item (key, contentType) {
      this@ListWidgetScope.itemWrapper(this, currentIndex, content)
    }

    addedItemCount++
  }

  override fun items(count: Int, key: ((index: Int) -> Any)?, contentType: (index: Int) -> Any?, itemContent: @Composable LazyItemScope.(index: Int) -> Unit) {
    // Block offset: e.g. after two single items, items(3) covers indices 2, 3 and 4.
    val currentIndex = addedItemCount
    delegate.items(count, key, contentType) { index ->
      this@ListWidgetScope.itemWrapper(this, currentIndex + index) {
        itemContent(index)
      }
    }

    addedItemCount += count
  }

  override fun stickyHeader(key: Any?, contentType: Any?, content: @Composable LazyItemScope.(Int) -> Unit) {
    // Sticky headers are passed through unwrapped and are not counted as selectable items.
    delegate.stickyHeader(key, contentType, content)
  }
}
