/*
 * The event's user; unset ids are empty strings, Properties an empty map.
 */
package tech.brilalor.bisko.model

class UserModel(val Id: String = "", val BiskoId: String = "", val Properties:HashMap<String, String> = HashMap()) {
}
