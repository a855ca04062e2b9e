/*
 * Wraps each grouped game type in a list item tagged GAMES, keeping the input order.
 */
package pt.talvenor.bravon.kit.domain.entity

import pt.talvenor.bravon.core.kit.domain.entity.GameTypeGrouped

class JourneyGameGroupListItem (var type: TYPE, var gamesGroup: GameTypeGrouped?) {
    enum class TYPE (val type: String, val id: Int) {
        GAMES("games", 0),
    }

    companion object {
        /**
         * An empty input gives an empty list. The result is a new ArrayList, separate from the
         * input.
         */
        fun convertFromList(gameTypes: ArrayList<GameTypeGrouped>) : ArrayList<JourneyGameGroupListItem> {
            val list = ArrayList<JourneyGameGroupListItem>(gameTypes.size)

            gameTypes.forEach { type ->
                list.add(JourneyGameGroupListItem(TYPE.GAMES, type))
            }

            return ArrayList(list)
        }
    }
}
