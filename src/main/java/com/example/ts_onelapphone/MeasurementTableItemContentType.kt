/*
 * Content-type function for rows: reads items[index], then returns null for each index.
 */
package com.example.ts_onelapphone

class MeasurementTableItemContentType(
  private val items: List<Measurement>,
) : (Int) -> Any? {

  override fun invoke(index: Int): Any? {
    items[index]
    return null
  }
}
