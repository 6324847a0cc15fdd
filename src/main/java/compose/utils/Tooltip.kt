/*
 * Shows a short text beside the pointer while it is over an element. A Modifier cannot host a
 * popup, so the text is drawn after the element's content, with the element raised above its
 * siblings. What an ancestor's later siblings draw would still cover it, so it goes above the
 * pointer, over what was drawn before, unless the window has no room there.
 */
package compose.utils

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.zIndex

/**
 * Shows [text] above and to the right of the pointer while the pointer is over this element.
 */
fun Modifier.tooltip(text: String): Modifier = composed {
  var pointerPosition by remember { mutableStateOf<Offset?>(null) }
  var topInRoot by remember { mutableStateOf(0f) }
  val textMeasurer = rememberTextMeasurer()
  this
    .onGloballyPositioned { topInRoot = it.positionInRoot().y }
    .zIndex(if (pointerPosition == null) 0f else 1f)
    .pointerInput(Unit) {
      awaitPointerEventScope {
        while (true) {
          val event = awaitPointerEvent()
          pointerPosition = if (event.type == PointerEventType.Exit) null else event.changes.first().position
        }
      }
    }
    .drawWithContent {
      drawContent()
      pointerPosition?.let { pointer ->
        val layout = textMeasurer.measure(text)
        val padding = Offset(6f, 3f)
        val size = Size(layout.size.width + 2 * padding.x, layout.size.height + 2 * padding.y)
        val above = pointer.y - 8f - size.height
        val topLeft = Offset(pointer.x + 8f, if (topInRoot + above >= 0f) above else pointer.y + 16f)
        drawRect(Color(0xFFFFF8C4), topLeft, size)
        drawRect(Color.DarkGray, topLeft, size, style = Stroke(1f))
        drawText(layout, topLeft = topLeft + padding)
      }
    }
}
