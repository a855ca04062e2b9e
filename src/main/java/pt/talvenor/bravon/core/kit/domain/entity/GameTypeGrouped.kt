/*
 * Pairs each game type with its games, keeping the order of the given types and omitting types
 * with no matching game.
 */
package pt.talvenor.bravon.core.kit.domain.entity

class GameTypeGrouped(var gameType: GameType?, var games : ArrayList<Game> = ArrayList<Game>()) {
    companion object {
        // Groups the games by their game type, skipping types without games
        fun groupGames(gameTypes : ArrayList<GameType>, games : ArrayList<Game>) : ArrayList<GameTypeGrouped> {
            var result = ArrayList<GameTypeGrouped>()

            for (gt : GameType in gameTypes) {
                // Matches by id, so a type whose _id is null collects games whose gameType or its
                // _id is null.
                val ga : List<Game> = games.filter { e -> e.gameType?._id == gt._id }
                if (!ga.isEmpty()) {
                    result.add(GameTypeGrouped(gt, java.util.ArrayList(ga)))
                }
            }

            return result

        }
    }
}
