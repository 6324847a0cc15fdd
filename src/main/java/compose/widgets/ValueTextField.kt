/*
 * Edits a typed value as text through a StringConverter, keeping the state saveable across
 * recreation. rememberValueTextFieldState creates or restores the state, onValueChange passes
 * later non-null values to a callback, and ValueTextField hands the state to a TextFieldProvider,
 * reformatting when focus leaves and showing a tooltip while the state reports an error.
 */
package compose.widgets

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged

import compose.utils.formatDecimal
import compose.utils.tooltip

import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNotNull

/**
 * A new state is built whenever any of inputs changes; otherwise it is restored through a Saver
 * built from the same converter.
 */
@Composable
fun <T> rememberValueTextFieldState(
    vararg inputs: Any,
    initialValue: T?,
    stringConverter: StringConverter<T>,
): ValueTextFieldState<T> =
    rememberSaveable(
        *inputs,
        saver = ValueTextFieldState.Saver(stringConverter)
    ) { ValueTextFieldState(initialValue, stringConverter) }


@Composable
fun <T> ValueTextFieldState<T>.onValueChange(action: (T)->Unit): ValueTextFieldState<T> {
    // The effect below outlives recompositions, so this lets it call the newest action without
    // restarting.
    val currentAction by rememberUpdatedState(action)
    // Keyed on the state itself, so collection restarts only when a different state object is
    // passed.
    LaunchedEffect(this) {
        snapshotFlow { value }
            .drop(1) // ignore the start-up initialisation value
            .filterNotNull()
            .collect { currentAction(it) }
    }
    return this
}


@Composable
fun <T> ValueTextField(
    state: ValueTextFieldState<T>,
    textFieldProvider: TextFieldProvider<T>,
) {
    var hasFocus by remember { mutableStateOf(false) }
    val errorMessage = state.errorMessage
    with(textFieldProvider) {
        textField(
            state, Modifier
                .onFocusChanged { newFocus ->
                    val lostFocus = hasFocus && !newFocus.hasFocus
                    hasFocus = newFocus.hasFocus
                    // once we lose focus we want the field reformatted. This is an indication
                    // that editing is complete.
                    if (lostFocus) state.reformat()
                }
                .then(if (errorMessage != null) Modifier.tooltip(errorMessage) else Modifier)
        )
    }
}

@Stable
fun DecimalDoubleConverter(decimalPlaces: Int?): StringConverter<Double> = object : StringConverter<Double> {
    override fun stringToValue(string: String) = string.toDouble()
    override fun valueToString(value: Double) = formatDecimal(value, decimalPlaces)
}

object DecimalIntConverter : StringConverter<Int> {
    override fun stringToValue(string: String) = string.toInt()
    override fun valueToString(value: Int) = value.toString()
}

@Stable
fun ConstrainedDecimalIntConverter(
    constraint: ((Int) -> Boolean)?,
    constraintFailureMessage: (String)->String = { "Value $it is not legal here" },
): StringConverter<Int> =
    if (constraint == null) DecimalIntConverter
    else object : StringConverter<Int> {
        /**
         * With constraint { it > 0 }, "0" parses but fails the check and throws with the message
         * built from "0", while "abc" throws before the constraint runs.
         */
        override fun stringToValue(string: String): Int {
            val number = string.toIntOrNull() ?: throw IllegalArgumentException("$string is not a valid number")
            if (!constraint(number)) throw IllegalArgumentException(constraintFailureMessage(string))
            return number
        }

        override fun valueToString(value: Int) = value.toString()
    }

@Stable
fun ConstrainedDecimalDoubleConverter(
    decimalPlaces: Int?,
    constraint: ((Double) -> Boolean)?,
    constraintFailureMessage: (String)->String = { "Value $it is not legal here" },
): StringConverter<Double> = object : StringConverter<Double> {
    override fun stringToValue(string: String): Double {
        val number = string.toDoubleOrNull() ?: throw IllegalArgumentException("$string is not a valid number")
        // A null constraint accepts any parsed number, whereas the Int factory returns
        // DecimalIntConverter in that case.
        if (constraint != null && !constraint(number)) throw IllegalArgumentException(constraintFailureMessage(string))
        return number
    }

    override fun valueToString(value: Double) = formatDecimal(value, decimalPlaces)
}
