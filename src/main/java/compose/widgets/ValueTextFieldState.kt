/*
 * Holds a text field's raw string and derives a typed value from it through a string converter, so
 * the typed text stays the single source of truth. Parsing runs in a derived state that
 * re-evaluates only when the text changes, and value, isError and errorMessage all read that one
 * cached result. setValue and reformat write back formatted text with the cursor at the end.
 */
package compose.widgets

import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.text.input.setTextAndPlaceCursorAtEnd
import androidx.compose.runtime.Stable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.saveable.Saver

/**
 * A state holder for [ValueTextField] that parses the text field's string value using a
 * [StringConverter].
 *
 * You should construct an instance of this class in a composable function
 * using `rememberSaveable` or `remember` and pass it to [ValueTextField].
 *
 * @param T The type of the value that the text field represents.
 * @property stringConverter The [StringConverter] used to convert between [T] and [String].
 * @property textFieldState The [TextFieldState] holding the state of the text field.
 */
@Stable
class ValueTextFieldState<T> private constructor(
  initialText: String,
  val stringConverter: StringConverter<T>,
) {
  /**
   * A null initial value becomes empty text through toText, so the field starts blank.
   */
  constructor(initialValue: T?, stringConverter: StringConverter<T>) :
    this(
      initialValue.toText(stringConverter),
      stringConverter,
    )

  /**
   * All later edits, typed or from setValue and reformat, go through this one instance so the
   * derived parse observes them.
   */
  val textFieldState: TextFieldState = TextFieldState(initialText)

  /**
   * Attempts to parse the [textFieldState] into a value [T].
   * This result is memoized and only recalculates when the text changes.
   * If the text field is empty, the result is `null`.
   */
  private val parseResult: Result<T>? by derivedStateOf {
    // Reading text inside derivedStateOf registers it as a dependency, so the parse reruns only
    // when the text changes.
    textFieldState.text.toString()
      .let { text ->
        if (text.isEmpty()) {
          // Empty text gives no result rather than a failure, so value and errorMessage are both
          // null.
          null
        } else {
          // runCatching turns any exception from the converter into a failed Result, whose message
          // becomes errorMessage.
          runCatching { stringConverter.stringToValue(text) }
        }
      }
  }

  /**
   * The parsed value of the text field, or `null` if the text is empty or cannot be parsed.
   */
  val value: T? get() = parseResult?.getOrNull()

  /**
   * `true` if the text field's content is invalid (i.e., could not be parsed into a value).
   */
  val isError: Boolean get() = parseResult?.isSuccess != true

  /**
   * The error message if [isError] is `true`.
   */
  val errorMessage: String? get() = parseResult?.exceptionOrNull()?.message

  /**
   * Sets the value of the text field.
   *
   * @param value The [T] value to set.
   */
  fun setValue(value: T?) {
    // Replaces the whole text, even if the user was mid-edit.
    textFieldState.setTextAndPlaceCursorAtEnd(value.toText(stringConverter))
  }

  /**
   * Formats the value in the text field back into a string using [StringConverter.valueToString].
   */
  fun reformat() {
    // Does nothing when the text is empty or unparseable, leaving the user's input as typed.
    value?.let { number ->
      stringConverter.valueToString(number).let { formatted ->
        if (formatted != textFieldState.text.toString()) {
          // Writing only when the formatted text differs keeps the cursor where it is if the text
          // is already formatted.
          textFieldState.setTextAndPlaceCursorAtEnd(formatted)
        }
      }
    }
  }

  /**
   * The saver keeps only the text, so partial or invalid input survives restoration, and the
   * converter is supplied again at restore.
   */
  companion object {
    /**
     * Creates a [Saver] that can be used to save and restore a [ValueTextFieldState]
     * in a `rememberSaveable` scope.
     *
     * @param T The type of the value.
     * @param stringConverter The [StringConverter]
     * used to convert [T] to [String] for persistence.
     */
    fun <T> Saver(stringConverter: StringConverter<T>): Saver<ValueTextFieldState<T>, String> =
      Saver(
        save = { it.textFieldState.text.toString() },
        restore = { value -> ValueTextFieldState(value, stringConverter) },
      )

    /**
     * Shared by the constructor and setValue so that null always maps to empty text.
     */
    private fun <T> T?.toText(stringConverter: StringConverter<T>) =
      if (this == null) "" else stringConverter.valueToString(this)
  }
}
