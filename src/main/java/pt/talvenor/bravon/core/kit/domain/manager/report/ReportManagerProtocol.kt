/*
 * Contract for sending reports, fulfilled by ReportManager.
 */
package pt.talvenor.bravon.core.kit.domain.manager.report

import io.reactivex.Completable

import pt.talvenor.bravon.core.kit.domain.entity.Report

interface ReportManagerProtocol {
    fun create(report: Report): Completable
}
