/*
 * Row key function that passes each index and its measurement to key.
 */
package com.example.ts_onelapphone

class MeasurementTableItemKey(
  private val key: (Int, Measurement) -> Any,
  private val items: List<Measurement>,
) : (Int) -> Any {

  override fun invoke(index: Int): Any = key(index, items[index])
}
