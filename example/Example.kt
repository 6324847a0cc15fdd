/*
 * An example program for the widgets: a ValueTextField for a positive Int, one for a Double with
 * two decimal places, and a ListWidget over a MultiItemListSelectionModel, each with its current
 * value or selection shown as text beside it. Needs a display.
 */
package example

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import compose.utils.SelectionColors
import compose.widgets.*

/**
 * A plain text field with a border that turns red while its text is in error.
 */
fun <T> borderedTextField() = TextFieldProvider<T> { state, modifier ->
  val borderColor = if (state.isError) Color.Red else Color.Gray
  BasicTextField(state.textFieldState, modifier.width(160.dp).border(1.dp, borderColor).padding(4.dp))
}

fun main() = application {
  Window(onCloseRequest = ::exitApplication, title = "Compose widgets example") {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
      val countState = rememberValueTextFieldState(
        initialValue = 3,
        stringConverter = ConstrainedDecimalIntConverter({ it > 0 }, { "$it is not a positive count" }),
      )
      var count by remember { mutableStateOf(3) }
      countState.onValueChange { count = it }
      Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        ValueTextField(countState, borderedTextField())
        BasicText("Count (positive Int): $count")
      }

      val priceState = rememberValueTextFieldState(initialValue = 9.5, stringConverter = DecimalDoubleConverter(2))
      Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        ValueTextField(priceState, borderedTextField())
        BasicText("Price (Double, 2 places): ${priceState.value}")
      }

      val fruit = remember { MultiItemListSelectionModel(listOf("Apple", "Banana", "Cherry", "Date", "Elderberry")) }
      BasicText("Selected: ${fruit.selectedItems().joinToString()}")
      ListWidget(
        fruit,
        SelectionColors(selectedFocusedBackground = Color(0xFF90CAF9), selectedUnfocusedBackground = Color(0xFFD0D0D0)),
        Modifier.width(240.dp).border(1.dp, Color.Gray),
      ) {
        stickyHeader { BasicText("Fruit", Modifier.fillMaxWidth().background(Color.LightGray).padding(6.dp)) }
        items(fruit.items) { BasicText(it, Modifier.fillMaxWidth().padding(6.dp)) }
      }
    }
  }
}
