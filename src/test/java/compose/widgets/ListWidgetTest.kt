/*
 * Exercises ListWidget and MultiItemListSelectionModel together: two tests show a five-item list
 * under a sticky header, press on it with the mouse, then check both the model's selected items
 * and the background each row is drawn with, and a third calls the model's onMousePress directly
 * to follow the Shift, Ctrl, Meta and plain press rules with no UI at all.
 */
package compose.widgets

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.BasicText
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.pointer.PointerKeyboardModifiers
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createComposeRule
import compose.utils.SelectionColors
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class ListWidgetTest {
  @get:Rule val rule = createComposeRule()

  /**
   * The two selection colours are plain, distinct colours, so a sampled pixel tells which
   * background SelectableBox chose.
   */
  private val focused = Color.Blue
  private val unfocused = Color.Gray

  private fun showList(model: MultiItemListSelectionModel<String>, drawFocused: (() -> Boolean)? = null) =
    rule.setContent {
      ListWidget(model, SelectionColors(focused, unfocused), drawSelectableAsFocused = drawFocused) {
        stickyHeader { BasicText("header") }
        items(model.items) { BasicText(it, Modifier.fillMaxWidth()) }
      }
    }

  /**
   * Holds the key down before the mouse press and lets it go after, so the key is among the
   * press's keyboard modifiers and the next click is plain again.
   */
  private fun click(text: String, key: Key? = null) {
    val node = rule.onNodeWithText(text)
    key?.let { node.performKeyInput { keyDown(it) } }
    node.performMouseInput { click() }
    key?.let { node.performKeyInput { keyUp(it) } }
  }

  /** The colour at the right end of an item's row, where its text leaves the background bare. */
  private fun background(text: String): Color {
    val pixels = rule.onNodeWithText(text).captureToImage().toPixelMap()
    // The last column at half the height lies past the text, so it shows only the row's
    // background.
    return pixels[pixels.width - 1, pixels.height / 2]
  }

  /**
   * Traced: plain "b" selects index 1; Ctrl "d" adds index 3 and moves the anchor there; Shift "e"
   * replaces the selection with the range 3..4. The header takes no index, so pressing it leaves
   * the selection alone.
   */
  @Test fun mousePressesSelectItems() {
    val model = MultiItemListSelectionModel(listOf("a", "b", "c", "d", "e"))
    showList(model)
    click("b")
    assertEquals(listOf("b"), model.selectedItems())
    click("d", Key.CtrlLeft)
    assertEquals(listOf("b", "d"), model.selectedItems())
    click("e", Key.ShiftLeft)
    assertEquals(listOf("d", "e"), model.selectedItems())
    click("header")
    assertEquals(listOf("d", "e"), model.selectedItems())
    // With no drawSelectableAsFocused, SelectableBox gets null and draws the focused colour.
    assertEquals(focused, background("d"))
    assertEquals(Color.Transparent, background("b"))
  }

  @Test fun selectItemsSelectsThosePresent() {
    val model = MultiItemListSelectionModel(listOf("a", "b", "c", "d", "e"))
    // Returning false makes every selected row use the unfocused colour.
    showList(model, drawFocused = { false })
    model.selectItems(listOf("e", "zz", "b"))
    // The missing "zz" is skipped, and the items come back in list order, not in the order given.
    assertEquals(listOf("b", "e"), model.selectedItems())
    // The selection changed outside a press, so the test waits for the recomposition before
    // sampling pixels.
    rule.waitForIdle()
    assertEquals(unfocused, background("e"))
  }

  @Test fun pressRules() {
    // Index 9 lies past the four items, and the first assertion expects it to be left out.
    val model = MultiItemListSelectionModel(listOf("a", "b", "c", "d"), initialSelectedIndices = listOf(1, 9))
    assertEquals(listOf("b"), model.selectedItems())
    val ctrl = PointerKeyboardModifiers(isCtrlPressed = true)
    val shift = PointerKeyboardModifiers(isShiftPressed = true)
    // Shift with no earlier press selects that index alone, and starts the range there.
    model.onMousePress(2, shift)
    assertEquals(listOf("c"), model.selectedItems())
    model.onMousePress(0, shift)
    assertEquals(listOf("a", "b", "c"), model.selectedItems())
    // Ctrl and Meta toggle.
    model.onMousePress(1, ctrl)
    assertEquals(listOf("a", "c"), model.selectedItems())
    model.onMousePress(3, PointerKeyboardModifiers(isMetaPressed = true))
    assertEquals(listOf("a", "c", "d"), model.selectedItems())
    // A range starts from the last Ctrl press and replaces the selection.
    model.onMousePress(1, shift)
    assertEquals(listOf("b", "c", "d"), model.selectedItems())
    model.onMousePress(2, PointerKeyboardModifiers())
    assertEquals(setOf(2), model.selectedIndices)
  }
}
