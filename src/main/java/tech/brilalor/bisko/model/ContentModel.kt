/*
 * Describes one content item; Quantity defaults to 1, while Keywords and Category have no defaults
 * and must be supplied.
 */
package tech.brilalor.bisko.model

class ContentModel(
    val Id: String = "",
    val Type: String = "",
    val Author: String = "",
    val Quantity: Int = 1,
    val Keywords: Array<String>,
    val Name: String = "",
    val Description: String = "",
    val Category: ArrayList<String>,
    val ImageUrl: String = "",
    val Value: String = ""
)
