/*
 * Wall channel filters, each pairing a position and type string with a label and icon resource.
 */
package pt.talvenor.bravon.kit.domain.entity

import pt.talvenor.bravon.kit.R

enum class WallFilters(val pos: Int, val type: String, val text: Int, val icon: Int) {
    ALL(0, "all", R.string.wall_channel_all, R.drawable.ic_filter_all),
    NEWS(1, "news", R.string.wall_channel_news, R.drawable.ic_filter_news),
    GAMES(2, "games", R.string.wall_channel_games, R.drawable.ic_filter_challenges),
    MEDIA(3, "media", R.string.wall_channel_magazines, R.drawable.ic_filter_magazine),
    RSS(4, "rss", R.string.wall_channel_rss, R.drawable.ic_filter_rss),
    SURVEYS(5, "surveys", R.string.wall_channel_survey, R.drawable.ic_filter_surveys),
    EVENTS(6, "events", R.string.wall_channel_events, R.drawable.ic_filter_event);

    companion object {
        /**
         * Looks a filter up by pos. For example, 4 gives RSS, and any unmatched position such as 9
         * gives ALL.
         */
        fun findFilter(pos: Int): WallFilters {
            return WallFilters.values().find { filters -> filters.pos == pos } ?: ALL
        }
    }
}
