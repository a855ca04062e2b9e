/*
 * Routes a wall event that has been read to one callback on the adapter's mOnClickFeedNews, chosen
 * by the event's type. The type is compared against the keys in a fixed order, and the first match
 * decides the call. Many types share one callback. If mOnClickFeedNews is null, or the type
 * matches none of the keys, nothing is called.
 */
package pt.talvenor.bravon.kit.ui.adapter.wall

import pt.talvenor.bravon.core.kit.domain.entity.WallEvent

/**
 * Keeps the adapter, not its callback, so mOnClickFeedNews is read at each call.
 */
class WallEventReadClickListener(private val adapter: WallEventListAdapter) :
    WallEventListAdapter.OnWallEventReadListener {

    /**
     * For example, LIKE and COMMENT both go to onClickComment, and EVENT goes to onClickSurvey,
     * the same as SURVEY and SURVEY_QUESTION.
     */
    override fun onWallEventRead(item: WallEvent) {
        if (item.type == WallEvent.TYPE.INFO.key) {
            adapter.mOnClickFeedNews?.onClickSeeMore(item)
        } else if (item.type == WallEvent.TYPE.RATING.key) {
            adapter.mOnClickFeedNews?.onClickUser(item)
        } else if (item.type == WallEvent.TYPE.LIKE.key) {
            adapter.mOnClickFeedNews?.onClickComment(item)
        } else if (item.type == WallEvent.TYPE.COMMENT.key) {
            adapter.mOnClickFeedNews?.onClickComment(item)
        } else if (item.type == WallEvent.TYPE.GAME_START.key) {
            // GAME_START and GAME_END both lead to onClickGame.
            adapter.mOnClickFeedNews?.onClickGame(item)
        } else if (item.type == WallEvent.TYPE.GAME_END.key) {
            adapter.mOnClickFeedNews?.onClickGame(item)
        } else if (item.type == WallEvent.TYPE.TROPHY.key) {
            adapter.mOnClickFeedNews?.onClickUser(item)
        } else if (item.type == WallEvent.TYPE.NEWS.key) {
            adapter.mOnClickFeedNews?.onClickFeedNews(item)
        } else if (item.type == WallEvent.TYPE.MAGAZINE.key) {
            adapter.mOnClickFeedNews?.onClickSeeMore(item)
        } else if (item.type == WallEvent.TYPE.SURVEY.key) {
            adapter.mOnClickFeedNews?.onClickSurvey(item)
        } else if (item.type == WallEvent.TYPE.SURVEY_QUESTION.key) {
            adapter.mOnClickFeedNews?.onClickSurvey(item)
        } else if (item.type == WallEvent.TYPE.EVENT.key) {
            adapter.mOnClickFeedNews?.onClickSurvey(item)
        } else if (item.type == WallEvent.TYPE.CHAT_JOINED.key) {
            adapter.mOnClickFeedNews?.onClickChatGroup(item)
        } else if (item.type == WallEvent.TYPE.TIP.key) {
            // TIP leads to onClickUser, the same as RATING and TROPHY.
            adapter.mOnClickFeedNews?.onClickUser(item)
        } else if (item.type == WallEvent.TYPE.PROFILING.key) {
            adapter.mOnClickFeedNews?.onClickProfile(item)
        } else if (item.type == WallEvent.TYPE.CUSTOM.key) {
            // CUSTOM, VIDEO and PODCAST share onClickSeeMore with INFO and MAGAZINE.
            adapter.mOnClickFeedNews?.onClickSeeMore(item)
        } else if (item.type == WallEvent.TYPE.VIDEO.key) {
            adapter.mOnClickFeedNews?.onClickSeeMore(item)
        } else if (item.type == WallEvent.TYPE.PODCAST.key) {
            adapter.mOnClickFeedNews?.onClickSeeMore(item)
        } else if (item.type == WallEvent.TYPE.CALENDAR_EVENT.key) {
            // This is the last branch, so any other type ends the method without a call.
            adapter.mOnClickFeedNews?.onClickCalendarEvent(item)
        }
    }
}
