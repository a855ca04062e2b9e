/*
 * Declares the calendar operations that CalendarManager implements. The list and single-event
 * reads return APIResult-wrapped lists, while registration returns a Completable.
 */
package pt.talvenor.bravon.core.kit.domain.manager.calendar

import io.reactivex.Completable
import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.CalendarEvent
import pt.talvenor.bravon.core.kit.domain.entity.CalendarEventType
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

interface CalendarManagerProtocol {
  fun getEventTypes(sort: String): Observable<APIResult<ArrayList<CalendarEventType>>>

  /**
   * sort is non-null here although the service accepts null, and no parameter has a default, so
   * callers must supply every argument.
   */
  fun getList(eventType: ArrayList<String>?,
              status: ArrayList<String>?,
              date: Long?,
              search: String?,
              index: Int,
              offset: Int,
              sort: String): Observable<APIResult<ArrayList<CalendarEvent>>>

  fun getOne(id: String): Observable<APIResult<ArrayList<CalendarEvent>>>
  fun registerUser(id: String): Completable
}
