/*
 * Ties selection indices to list positions, from 0 to the list's last index.
 */
package compose.widgets

/**
 * Implementation of [MultiItemSelectionModel] whose selectable indices correspond to the
 * elements of a given [List] of type [T].
 *
 * @property items the items corresponding to the selectable indices
 */
class MultiItemListSelectionModel<T>(
  val items: List<T>,
  initialSelectedIndices: Collection<Int> = emptyList()
) : MultiItemSelectionModel(initialSelectedIndices) {

  override val minSelectableIndex: Int
    get() = 0
  override val maxSelectableIndex: Int
    get() = items.lastIndex

  fun selectedItems(): List<T> {
    // Sorted so items come back in list order, not selection order.
    return selectedIndices.sorted().map(items::get)
  }

  fun selectItems(itemsToSelect: Collection<T>) {
    // indexOf picks the first equal element and yields -1 for an absent one.
    return selectIndices(itemsToSelect.map(items::indexOf))
  }
}
