/*
 * Lets the caller of ValueTextField choose the text field that edits the state's text.
 */
package compose.widgets

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Draws a text field over [ValueTextFieldState.textFieldState], applying the given [Modifier].
 */
fun interface TextFieldProvider<T> {
  @Composable
  fun textField(state: ValueTextFieldState<T>, modifier: Modifier)
}
