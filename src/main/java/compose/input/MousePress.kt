/*
 * Handles presses of the primary mouse button, filtered by the keyboard modifiers held during them.
 */
package compose.input

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerButton
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerKeyboardModifiers
import androidx.compose.ui.input.pointer.onPointerEvent

/**
 * Decides whether the keyboard modifiers held during a pointer event are accepted.
 */
fun interface KeyboardModifierMatcher {
  fun matches(keyboardModifiers: PointerKeyboardModifiers): Boolean

  companion object {
    /**
     * Accepts any keyboard modifiers, including none.
     */
    val Any = KeyboardModifierMatcher { true }
  }
}

/**
 * Calls [onPress] for each press of the primary mouse button whose keyboard modifiers
 * [keyboardModifiers] accepts.
 */
@OptIn(ExperimentalComposeUiApi::class)
fun Modifier.onMousePress(
  keyboardModifiers: KeyboardModifierMatcher,
  onPress: (PointerEvent) -> Unit
): Modifier = onPointerEvent(PointerEventType.Press) { event ->
  if (event.button == PointerButton.Primary && keyboardModifiers.matches(event.keyboardModifiers)) {
    onPress(event)
  }
}
