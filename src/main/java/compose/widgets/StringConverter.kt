/*
 * Converts between a typed value and the text that a ValueTextField shows for it.
 */
package compose.widgets

/**
 * Converts values of type [T] to and from [String].
 *
 * [stringToValue] throws when the text is not a legal value; the exception's message is what
 * [ValueTextFieldState.errorMessage] reports.
 */
interface StringConverter<T> {
  fun stringToValue(string: String): T
  fun valueToString(value: T): String
}
