/*
 * Chat message types, each paired with the lowercase string key it carries.
 */
package pt.talvenor.bravon.kit.helpers

enum class ChatMessageTypeKeys(val key: String) {
    Message("message"),
    Image("image"),
    Video("video"),
    Rating("rating"),
    Trophy("trophy"),
    Users("users"),
    File("file")
}
