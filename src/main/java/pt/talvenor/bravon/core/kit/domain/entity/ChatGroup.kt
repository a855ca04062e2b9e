/*
 * Models a chat conversation that can be passed between Android components as a Parcelable and
 * converted to and from JSON through the Gson adapters held in its companion object. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them. The JSON serializer
 * sends only name and image, while the populated deserializer reads the full server shape and
 * builds owner and target from plain strings. Equality and hashing depend on _id alone. CreateBody
 * carries its own serializer for the create-group request body.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializer
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class ChatGroup() : Parcelable {

    var _id: String? = null
    var type: String? = null
    var name: String? = null
    var image: ImageServer? = null
    var owner: User? = null
    var target: User? = null
    var lastMsg: String? = null
    var lastMsgDate: Long? = null
    var unreadMessages: Int? = null
    var deleted: Boolean? = null
    var members: Int? = null
    var team: String? = null

    @Suppress("unused")
    constructor(_id: String) : this() {
        this._id = _id
    }

    val targetUser: User?
        get() = target

    override fun equals(other: Any?): Boolean {
        // Only _id is compared, so two instances with different names but the same id are equal.
        // Two instances that both lack an _id also compare equal.
        return other is ChatGroup && this._id == other._id
    }

    override fun hashCode(): Int {
        // Agrees with equals: a null _id hashes to 0, matching how null ids compare.
        return _id?.hashCode() ?: 0
    }

    /**
     * Each read must mirror writeToParcel's order and method. Adding or reordering a field in one
     * place without the other shifts every later value.
     */
    constructor(parcel: Parcel) : this() {
        _id = parcel.readString()
        type = parcel.readString()
        name = parcel.readString()
        image = parcel.readParcelable(ImageServer::class.java.classLoader)
        owner = parcel.readParcelable(User::class.java.classLoader)
        target = parcel.readParcelable(User::class.java.classLoader)
        lastMsg = parcel.readString()
        // readValue returns null when writeValue stored null, so as? keeps these boxed fields
        // nullable instead of defaulting to 0 or false.
        lastMsgDate = parcel.readValue(Long::class.java.classLoader) as? Long
        unreadMessages = parcel.readValue(Int::class.java.classLoader) as? Int
        deleted = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        members = parcel.readValue(Int::class.java.classLoader) as? Int
        team = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(type)
        parcel.writeString(name)
        parcel.writeParcelable(image, flags)
        parcel.writeParcelable(owner, flags)
        parcel.writeParcelable(target, flags)
        parcel.writeString(lastMsg)
        // writeValue is used for the nullable Long, Int and Boolean fields so a null survives the
        // trip. A primitive write such as writeInt could not carry null.
        parcel.writeValue(lastMsgDate)
        parcel.writeValue(unreadMessages)
        parcel.writeValue(deleted)
        parcel.writeValue(members)
        parcel.writeString(team)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChatGroup> {
        /**
         * Writes only name and image; every other field is left out of the output. Name is always
         * added even when it is null, while image is added only when set.
         */
        var serializationJson: JsonSerializer<ChatGroup> = JsonSerializer { src: ChatGroup, _: Type, context: JsonSerializationContext ->
            val obj = JsonObject()
            obj.addProperty("name", src.name)
            if (src.image != null) {
                obj.add("image", context.serialize(src.image, ImageServer::class.java))
            }
            obj
        }

        /**
         * Returns an empty ChatGroup for JSON null and returns null, not a partial object, when
         * any step throws. For example, an "owner" sent as a nested object makes asString throw,
         * so the whole result becomes null.
         */
        var deserializationPopulated: JsonDeserializer<*> = JsonDeserializer<ChatGroup> { json, _, _ ->

            val chatGroup = ChatGroup()

            try {
                if (json.isJsonNull || json.toString() == "") {
                    return@JsonDeserializer chatGroup
                }

                val jsonObject = json.asJsonObject
                // Each field is assigned only when its key exists and is not JSON null; otherwise
                // it keeps its default null.
                if (jsonObject.has("_id") && !jsonObject["_id"].isJsonNull) {
                    chatGroup._id = jsonObject["_id"].asString
                }

                if (jsonObject.has("type") && !jsonObject["type"].isJsonNull) {
                    chatGroup.type = jsonObject["type"].asString
                }

                if (jsonObject.has("name") && !jsonObject["name"].isJsonNull) {
                    chatGroup.name = jsonObject["name"].asString
                }

                if (jsonObject.has("owner") && !jsonObject["owner"].isJsonNull) {
                    // Owner and target are expected as plain strings here and are passed to User's
                    // one-argument constructor.
                    chatGroup.owner = User(jsonObject["owner"].asString)
                }

                if (jsonObject.has("target") && !jsonObject["target"].isJsonNull) {
                    chatGroup.target = User(jsonObject["target"].asString)
                }

                if (jsonObject.has("lastMsg") && !jsonObject["lastMsg"].isJsonNull) {
                    chatGroup.lastMsg = jsonObject["lastMsg"].asString
                }

                if (jsonObject.has("lastMsgDate") && !jsonObject["lastMsgDate"].isJsonNull) {
                    chatGroup.lastMsgDate = jsonObject["lastMsgDate"].asLong
                }

                if (jsonObject.has("unreadMessages") && !jsonObject["unreadMessages"].isJsonNull) {
                    chatGroup.unreadMessages = jsonObject["unreadMessages"].asInt
                }

                if (jsonObject.has("members") && !jsonObject["members"].isJsonNull) {
                    chatGroup.members = jsonObject["members"].asInt
                }

                if (jsonObject.has("team") && !jsonObject["team"].isJsonNull) {
                    chatGroup.team = jsonObject["team"].asString
                }

                if (jsonObject.has("image") && !jsonObject["image"].isJsonNull) {
                    // asJsonObject throws if "image" is a primitive such as a string, which sends
                    // control to the catch and returns null.
                    val imageJson = jsonObject["image"].asJsonObject
                    chatGroup.image = ImageServer()

                    // The isJsonObject check leaves url unset instead of failing when the server
                    // sends a nested object for it. The same check applies to medium and thumb.
                    if (imageJson.has("url") && !imageJson["url"].isJsonNull && !imageJson["url"].isJsonObject) {
                        chatGroup.image?.url = imageJson["url"].asString
                    }

                    if (imageJson.has("medium") && !imageJson["medium"].isJsonNull && !imageJson["medium"].isJsonObject) {
                        chatGroup.image?.medium = imageJson["medium"].asString
                    }

                    if (imageJson.has("thumb") && !imageJson["thumb"].isJsonNull && !imageJson["thumb"].isJsonObject) {
                        chatGroup.image?.thumb = imageJson["thumb"].asString
                    }
                }
                return@JsonDeserializer chatGroup
            } catch (e: Exception) {
                return@JsonDeserializer null
            }
        }

        override fun createFromParcel(parcel: Parcel): ChatGroup {
            return ChatGroup(parcel)
        }

        override fun newArray(size: Int): Array<ChatGroup?> {
            return arrayOfNulls(size)
        }
    }

    enum class TYPE(val type: String) {
        BOT("bot"),
        INDIVIDUAL("individual"),
        GROUP("group")
    }

    /**
     * Request body for creating a group; users holds the member strings to include.
     */
    class CreateBody(var name: String? = null, var image: ImageServer? = null, var users: List<String>? = null) {

        companion object {
            var serializationJson: JsonSerializer<CreateBody> = JsonSerializer { src: CreateBody, _: Type, context: JsonSerializationContext ->
                val obj = JsonObject()
                obj.addProperty("name", src.name)

                if (src.image != null) {
                    obj.add("image", context.serialize(src.image, ImageServer::class.java))
                }

                // users is written only when the list is non-null and non-empty. For example,
                // listOf("a", "b") becomes ["a","b"], while an empty list omits the key entirely.
                if (src.users?.isNotEmpty() == true) {
                    val array = JsonArray()
                    src.users?.forEach { array.add(it) }
                    obj.add("users", array)
                }

                obj
            }
        }
    }
}
