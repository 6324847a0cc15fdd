/*
 * A vertical list whose items a person selects with the mouse, through a ListWidgetScope.
 */
package compose.widgets

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import compose.utils.SelectionColors

/**
 * A [LazyColumn] whose items, added by [content] through `item` and `items`, are indexed from 0 in
 * [selectionModel] and drawn with [selectionColors] when selected. Sticky headers take no index.
 */
@Composable
fun ListWidget(
  selectionModel: ListSelectionModel,
  selectionColors: SelectionColors,
  modifier: Modifier = Modifier,
  drawSelectableAsFocused: (() -> Boolean)? = null,
  content: LazyListScope.() -> Unit
) {
  LazyColumn(modifier) {
    // A new scope on each run, so that indices start again from 0.
    ListWidgetScope(this, selectionModel, selectionColors, drawSelectableAsFocused).content()
  }
}
