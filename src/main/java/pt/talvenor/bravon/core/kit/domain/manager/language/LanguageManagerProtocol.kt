/*
 * Defines the country and language list operations that LanguageManager implements, each returning
 * an Observable of APIResult that holds a list.
 */
package pt.talvenor.bravon.core.kit.domain.manager.language

import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.Country
import pt.talvenor.bravon.core.kit.domain.entity.Language
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

interface LanguageManagerProtocol {
    fun countryList(): Observable<APIResult<ArrayList<Country>>>
    fun languageList(): Observable<APIResult<ArrayList<Language>>>
    fun getAvailableList(): Observable<APIResult<ArrayList<Language>>>
}
