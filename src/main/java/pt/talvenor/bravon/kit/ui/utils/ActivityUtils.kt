/*
 * Stateless helpers that turn domain entities into display text, reading all fixed wording from
 * the given Context's string resources. fromHTML parses markup into a Spanned. The ranking helpers
 * append an ordinal suffix string to a position number: one suffix each for 1, 2 and 3 and a
 * shared one for the rest. getTitleAsString and getContentAsString pick a game event's heading and
 * body by comparing its type with known keys. getContentAsString reuses the Game ranking label
 * inside the goal messages.
 */
package pt.talvenor.bravon.kit.ui.utils

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spanned
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.GameEvent
import pt.talvenor.bravon.core.kit.domain.entity.LeaderBoardUser
import pt.talvenor.bravon.core.kit.domain.entity.Trophy
import pt.talvenor.bravon.core.kit.domain.entity.UserGameResults
import pt.talvenor.bravon.core.kit.domain.entity.WallEvent
import pt.talvenor.bravon.kit.R

object ActivityUtils {

    /**
     * From API 24 (N) the compact mode is used, which separates block elements with single line
     * breaks; older systems fall back to the deprecated one-argument call.
     */
    fun fromHTML(body: String) : Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(body, Html.FROM_HTML_MODE_COMPACT)
        }
        else {
            @Suppress("DEPRECATION") Html.fromHtml(body)
        }
    }

    /**
     * Gives "-" when the game or its ranking is null, otherwise the number plus suffix: ranking 2
     * gives "2" followed by second_place, and ranking 7 gives "7" followed by other_places.
     */
    fun getRankingAsString(context: Context, game: Game?): String {
        var text: String
        text = if (game != null) "-" else "-"
        if (game != null) {
            text = when(game.ranking) {
                1 -> "${game.ranking}${context.getString(R.string.first_place)}"
                2 -> "${game.ranking}${context.getString(R.string.second_place)}"
                3 -> "${game.ranking}${context.getString(R.string.third_place)}"
                else -> if (game.ranking != null) "${game.ranking}${context.getString(R.string.other_places)}" else "-"
            }
        }
        return text
    }

    fun getTitleAsString(context: Context, game: Game, gameEvent: GameEvent): String {
        // Branches are tried in order and the first key equal to the event type wins.
        // LEAD_CHANGED_OWNER and LEAD_ATTACH_OWNER share one title, and any type not listed gets
        // the info title.
        val text =
                if (gameEvent.type == GameEvent.TYPE.INFO.key) {
                    context.getString(R.string.info)
                } else if (gameEvent.type == GameEvent.TYPE.RAKING_POSITION.key) {
                    context.getString(R.string.ranking_positions)
                } else if (gameEvent.type == GameEvent.TYPE.GAME_START.key) {
                    // A game with no name gives an empty title here.
                    game.name ?: ""
                } else if (gameEvent.type == GameEvent.TYPE.GOAL_80.key) {
                    context.getString(R.string.game_objective_80)
                } else if (gameEvent.type == GameEvent.TYPE.GOAL_90.key) {
                    context.getString(R.string.game_objective_90)
                } else if (gameEvent.type == GameEvent.TYPE.LEAD_CREATED.key) {
                    context.getString(R.string.lead_created_title)
                } else if (gameEvent.type == GameEvent.TYPE.LEAD_CHANGED_OWNER.key || gameEvent.type == GameEvent.TYPE.LEAD_ATTACH_OWNER.key) {
                    context.getString(R.string.lead_changed_owner_title)
                } else if (gameEvent.type == GameEvent.TYPE.LEAD_NO_OWNER.key) {
                    context.getString(R.string.lead_available_title)
                } else if (gameEvent.type == GameEvent.TYPE.LEAD_CHANGED.key) {
                    context.getString(R.string.lead_changed_title)
                } else if (gameEvent.type == GameEvent.TYPE.LEAD_WON.key) {
                    context.getString(R.string.lead_won_title)
                } else if (gameEvent.type == GameEvent.TYPE.LEAD_LOST.key) {
                    context.getString(R.string.lead_lost_title)
                } else if (gameEvent.type == GameEvent.TYPE.GOAL_100.key) {
                    context.getString(R.string.game_objective_100)
                } else if (gameEvent.type == GameEvent.TYPE.GAME_WIN.key) {
                    // The fixed fallback text is used only when the game name is null.
                    game.name ?: " \uD83C\uDF89"
                } else if (gameEvent.type == WallEvent.TYPE.TROPHY.key) {
                    when {
                        // A missing trophy or trophy type is compared as "", and a type matching
                        // none of the five gives an empty title.
                        Trophy.TYPE.SCORES.equal(gameEvent.trophy?.type ?: "") -> {
                            context.getString(R.string.scores_trophy)
                        }
                        Trophy.TYPE.POINTS.equal(gameEvent.trophy?.type ?: "") -> {
                            context.getString(R.string.points_trophy)
                        }
                        Trophy.TYPE.WINNER.equal(gameEvent.trophy?.type ?: "") -> {
                            context.getString(R.string.winner_trophy)
                        }
                        Trophy.TYPE.STIMULUS.equal(gameEvent.trophy?.type ?: "") -> {
                            context.getString(R.string.stimulus_trophy)
                        }
                        Trophy.TYPE.TOP_PLAYER.equal(gameEvent.trophy?.type ?: "") -> {
                            context.getString(R.string.topplayer_trophy)
                        }
                        else -> ""
                    }
                 } else { context.getString(R.string.info) }

        return text
    }

    fun getContentAsString(context: Context, game: Game, gameEvent: GameEvent): String {
        val text =
                if (gameEvent.type == GameEvent.TYPE.INFO.key) {
                    gameEvent.info ?: ""
                } else if (gameEvent.type == GameEvent.TYPE.GAME_START.key) {
                    game.description ?: ""
                } else if (gameEvent.type == GameEvent.TYPE.GOAL_80.key) {
                    // Text supplied in the event's info wins. Only when info is null is the
                    // template filled with user1's username (or "") and the game's ranking label,
                    // which is "-" when the ranking is null.
                    gameEvent.info ?: context.getString(R.string.game_obj_80_desc, gameEvent.user1?.username ?: "", getRankingAsString(context, game))
                } else if (gameEvent.type == GameEvent.TYPE.GOAL_90.key) {
                    gameEvent.info ?: context.getString(R.string.game_obj_90_desc, gameEvent.user1?.username ?: "", getRankingAsString(context, game))
                } else if (gameEvent.type == GameEvent.TYPE.GAME_WIN.key) {
                    game.reward ?: ""
                } else { gameEvent.info ?: "" }

        return text
    }

    /**
     * Labels position1: 1 to 3 get their own suffix, and any other value is printed as is followed
     * by other_places.
     */
    fun getRanking1AsString(context: Context, gameEvent: GameEvent): String {
        return when(gameEvent.position1) {
            1 -> "${gameEvent.position1}${context.getString(R.string.first_place)}"
            2 -> "${gameEvent.position1}${context.getString(R.string.second_place)}"
            3 -> "${gameEvent.position1}${context.getString(R.string.third_place)}"
            else -> "${gameEvent.position1}${context.getString(R.string.other_places)}"
        }

    }

    /**
     * Same labelling for position2, so an event naming two users can show both places.
     */
    fun getRanking2AsString(context: Context, gameEvent: GameEvent): String {
        return when(gameEvent.position2) {
            1 -> {
                "${gameEvent.position2}${context.getString(R.string.first_place)}"
            }
            2 -> {
                "${gameEvent.position2}${context.getString(R.string.second_place)}"
            }
            3 -> {
                "${gameEvent.position2}${context.getString(R.string.third_place)}"
            }
            else -> {
                "${gameEvent.position2}${context.getString(R.string.other_places)}"
            }
        }

    }

    /**
     * pos is used only when board.position is -1, so position -1 with pos 12 gives "12" followed
     * by other_places; for any other position pos is ignored.
     */
    fun getRankingAsString(context: Context, pos: Int, board: LeaderBoardUser): String {
        return when(board.position) {
            1 -> {
                "${board.position}${context.getString(R.string.first_place)}"
            }
            2 -> {
                "${board.position}${context.getString(R.string.second_place)}"
            }
            3 -> {
                "${board.position}${context.getString(R.string.third_place)}"
            }
            -1 -> {
                "${pos}${context.getString(R.string.other_places)}"
            }
            else -> {
                "${board.position}${context.getString(R.string.other_places)}"
            }
        }
    }

    fun getRankingAsString(context: Context, ownerId: String, userGameResults: UserGameResults): String {
        // The owner's place comes from UserGameResults.getUserRanking and is labelled like the
        // others, with anything beyond 3 getting other_places.
        val pos = userGameResults.getUserRanking(ownerId)
        return when(pos) {
            1 -> {
                "${pos}${context.getString(R.string.first_place)}"
            }
            2 -> {
                "${pos}${context.getString(R.string.second_place)}"
            }
            3 -> {
                "${pos}${context.getString(R.string.third_place)}"
            }
            else -> {
                "${pos}${context.getString(R.string.other_places)}"
            }
        }
    }

}
