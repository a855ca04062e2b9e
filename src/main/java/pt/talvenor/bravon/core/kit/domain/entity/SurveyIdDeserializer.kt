/*
 * Turns a JSON string into a Survey that has only _id set, while every other field keeps its
 * default.
 */
package pt.talvenor.bravon.core.kit.domain.entity

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

internal object SurveyIdDeserializer : JsonDeserializer<Survey> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Survey {

        return Survey().apply {
            // Gson's asString throws on a JSON object rather than reading it.
            _id = json.asString
        }

    }
}
