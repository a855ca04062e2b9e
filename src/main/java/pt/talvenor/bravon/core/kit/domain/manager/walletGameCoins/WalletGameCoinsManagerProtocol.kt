package pt.talvenor.bravon.core.kit.domain.manager.walletGameCoins

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.WalletGameCoins
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

/**
 * Unpaged: getList takes no arguments and returns the whole list.
 */
interface WalletGameCoinsManagerProtocol {
    fun getList(): Observable<APIResult<ArrayList<WalletGameCoins>>>
}
