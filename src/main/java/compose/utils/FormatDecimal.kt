/*
 * Formats a Double as plain decimal text that String.toDouble parses back.
 */
package compose.utils

import java.util.Locale

/**
 * Formats [value] with [decimalPlaces] digits after the point, or with all of its own digits when
 * [decimalPlaces] is null. The point is always '.', whatever the default locale.
 */
fun formatDecimal(value: Double, decimalPlaces: Int?): String =
  if (decimalPlaces == null) value.toString()
  else String.format(Locale.ROOT, "%.${decimalPlaces}f", value)
