/*
 * Tests ValueTextField and its state through a caller-supplied text field: typed text turns into a
 * value or an error, the text is reformatted when focus leaves, setValue rewrites the text, saved
 * state comes back after the field leaves the composition, a tooltip appears over a field in
 * error, and the converters parse, refuse and format text. showField builds a second field tagged
 * "other", which exists only to take the focus away from the first.
 */
package compose.widgets

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.input.setTextAndPlaceCursorAtEnd
import androidx.compose.runtime.*
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.unit.dp
import compose.utils.formatDecimal
import java.util.Locale
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test

class ValueTextFieldTest {
  @get:Rule val rule = createComposeRule()

  /** A caller's provider: a plain BasicTextField over the state's text, tagged for the test. */
  private fun <T> field(tag: String) = TextFieldProvider<T> { state, modifier ->
    BasicTextField(state.textFieldState, modifier.testTag(tag))
  }

  private fun <T> showField(converter: StringConverter<T>, initialValue: T? = null, onChange: (T) -> Unit = {}): ValueTextFieldState<T> {
    // The state is made inside the composition, so it is captured here and returned once
    // setContent has run.
    lateinit var state: ValueTextFieldState<T>
    rule.setContent {
      Column(Modifier.size(400.dp, 300.dp)) {
        state = rememberValueTextFieldState(initialValue = initialValue, stringConverter = converter).onValueChange(onChange)
        ValueTextField(state, field("field"))
        ValueTextField(rememberValueTextFieldState(initialValue = 0, stringConverter = DecimalIntConverter), field("other"))
      }
    }
    return state
  }

  private fun text(state: ValueTextFieldState<*>) = state.textFieldState.text.toString()

  @Test fun typedTextGivesValueAndReportsLaterValues() {
    val reported = mutableListOf<Int>()
    val state = showField(DecimalIntConverter, initialValue = 7) { reported += it }
    rule.onNodeWithTag("field").performTextReplacement("42")
    rule.waitForIdle()
    // The initial 7 is never reported; only the value from the typed text reaches onChange.
    assertEquals(42, state.value)
    assertEquals(listOf(42), reported)
  }

  @Test fun constrainedFieldRefusesText() {
    val state = showField(ConstrainedDecimalIntConverter({ it > 0 }, { "$it must be positive" }))
    rule.onNodeWithTag("field").performTextReplacement("abc")
    assertTrue(state.isError)
    // Text that does not parse gives the converter's own message, before the constraint is tried.
    assertEquals("abc is not a valid number", state.errorMessage)
    rule.onNodeWithTag("field").performTextReplacement("0")
    assertEquals("0 must be positive", state.errorMessage)
    // A parsed value that the constraint refuses still leaves the state with no value.
    assertNull(state.value)
    rule.onNodeWithTag("field").performTextReplacement("5")
    assertFalse(state.isError)
    assertEquals(5, state.value)
  }

  @Test fun textIsReformattedWhenFocusLeaves() {
    val state = showField(DecimalDoubleConverter(2))
    rule.onNodeWithTag("field").performTextReplacement("3.14159")
    // While the field keeps focus, the text stays exactly as typed.
    assertEquals("3.14159", text(state))
    // Clicking the other field moves focus away, which reformats the text through valueToString
    // with two places.
    rule.onNodeWithTag("other").performClick()
    rule.waitForIdle()
    assertEquals("3.14", text(state))
  }

  @Test fun setValueReplacesText() {
    val state = showField(DecimalIntConverter, initialValue = 7)
    rule.runOnIdle { state.setValue(12) }
    assertEquals("12", text(state))
    // A null value gives empty text.
    rule.runOnIdle { state.setValue(null) }
    assertEquals("", text(state))
  }

  @Test fun textSurvivesRecreationAndNewInputsGiveNewState() {
    var shown by mutableStateOf(true)
    var input by mutableStateOf("a")
    lateinit var state: ValueTextFieldState<Int>
    rule.setContent {
      // Leaving the composition saves the field's state; coming back restores it through the Saver.
      val holder = rememberSaveableStateHolder()
      if (shown) holder.SaveableStateProvider("field") {
        // The first argument is input; the last part of the test expects a new value of it to
        // build a fresh state from initialValue instead of restoring the saved one.
        state = rememberValueTextFieldState(input, initialValue = 1, stringConverter = DecimalIntConverter)
        ValueTextField(state, field("field"))
      }
    }
    // "12x" does not parse, so the restored state has to bring back both the text and the error.
    rule.onNodeWithTag("field").performTextReplacement("12x")
    val before = state
    shown = false
    rule.waitForIdle()
    shown = true
    rule.waitForIdle()
    assertNotSame(before, state)
    assertEquals("12x", text(state))
    assertTrue(state.isError)
    input = "b"
    rule.waitForIdle()
    assertEquals("1", text(state))
  }

  @Test fun errorShowsTooltipWhilePointerRests() {
    val state = showField(DecimalIntConverter)
    // Shots are compared as whole pixel buffers, so any drawn tooltip changes the result.
    fun shot() = rule.onRoot().captureToImage().toPixelMap().buffer.toList()
    fun pointer(over: Boolean) = rule.onNodeWithTag("field").performMouseInput {
      // Moving 600 px below the field's centre takes the pointer off the field.
      moveTo(if (over) center else Offset(center.x, 600f))
    }
    // Set from code, so the field has no focus and no blinking cursor to tell the shots apart.
    rule.runOnIdle { state.textFieldState.setTextAndPlaceCursorAtEnd("abc") }
    val away = shot()
    pointer(over = true)
    // With "abc" in error, resting the pointer over the field should draw something extra.
    assertNotEquals(away, shot())
    rule.runOnIdle { state.textFieldState.setTextAndPlaceCursorAtEnd("5") }
    val valid = shot()
    pointer(over = false)
    // With valid text nothing extra is drawn, so moving the pointer away leaves the image
    // unchanged.
    assertEquals(valid, shot())
  }

  @Test fun convertersParseRefuseAndFormat() {
    assertEquals("3.14", DecimalDoubleConverter(2).valueToString(3.14159))
    assertEquals("0.1", DecimalDoubleConverter(null).valueToString(0.1))
    // The test expects a null constraint to give the same converter as DecimalIntConverter.
    assertEquals(DecimalIntConverter, ConstrainedDecimalIntConverter(null))
    val positive = ConstrainedDecimalDoubleConverter(1, { it > 0 })
    // With no message function, a refused value gets a default message built from the parsed
    // value.
    assertEquals("Value -1 is not legal here", runCatching { positive.stringToValue("-1") }.exceptionOrNull()?.message)
    assertEquals("x is not a valid number", runCatching { positive.stringToValue("x") }.exceptionOrNull()?.message)
    assertEquals(-1.0, ConstrainedDecimalDoubleConverter(1, null).stringToValue("-1"), 0.0)
    // A locale with a decimal comma still gets text that toDouble parses back.
    val locale = Locale.getDefault()
    // The German locale uses a decimal comma; formatDecimal formats with Locale.ROOT, so the point
    // stays '.'.
    Locale.setDefault(Locale.GERMANY)
    try {
      assertEquals("2.0", positive.valueToString(2.0))
      assertEquals(2.25, positive.stringToValue(formatDecimal(2.25, 2)), 0.0)
    } finally {
      // The default locale is shared by the whole JVM, so it is put back even when an assertion
      // fails.
      Locale.setDefault(locale)
    }
  }
}
