/*
 * Wraps a Report with an id and remote path. makeWrap derives both from a group id and a message
 * id, so callers need not build them.
 */
package com.seltafen.repository.components

import com.seltafen.repository.core.ReportRepository
import com.seltafen.repository.data.Report

import java.util.HashMap

import org.json.JSONObject

class ReportWrap(
    override val id: String, override val remotePath: String, val report: Report
) : Wrap {

    companion object {
        fun makeWrap(
            groupId: String, messageId: String, report: Report
        ): ReportWrap {
            // Joins the ids with a colon, so group g1 and message m9 give g1:m9; this string is
            // both the wrap's id and the key whose report document path is stored.
            val correlationId = "${groupId}:${messageId}"
            val path = ReportRepository.reportDoc(correlationId).path
            return ReportWrap(correlationId, path, report)
        }
    }

    override fun toJSON(): JSONObject {
        TODO("Not yet implemented")
    }

    override fun toHashMap(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    override fun toDataObject(): Any {
        return report
    }

}
