/*
 * Mutable width and height pair, compared by value as a data class.
 */
package app.map2

data class Size(
	var width: Int,
	var height: Int
) {

}
