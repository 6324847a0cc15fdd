/*
 * Draws an element of a selectable list with a background that shows whether it is selected and,
 * when the list tells it, whether the selection has focus.
 */
package compose.utils

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * The backgrounds of selected elements, when their list has focus and when it does not.
 */
@Immutable
class SelectionColors(
  val selectedFocusedBackground: Color,
  val selectedUnfocusedBackground: Color,
)

/**
 * Draws [content] over a selected background when [isSelected]: the unfocused one when
 * [drawFocused] is `false`, else (`null` tells no focus) the focused one.
 */
@Composable
fun SelectableBox(
  isSelected: Boolean,
  selectionColors: SelectionColors,
  drawFocused: Boolean?,
  modifier: Modifier = Modifier,
  content: @Composable () -> Unit
) {
  val background = when {
    !isSelected -> Color.Transparent
    drawFocused == false -> selectionColors.selectedUnfocusedBackground
    else -> selectionColors.selectedFocusedBackground
  }
  Box(modifier.background(background)) { content() }
}
