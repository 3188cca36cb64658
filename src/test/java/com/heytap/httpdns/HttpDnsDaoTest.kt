/*
 * Runs one host's records through HttpDnsDao on a Robolectric database. An address list is written
 * and read back, one IP row's failure fields are updated inside a transaction, and a domain unit
 * set is stored and then cleared.
 */
package com.heytap.httpdns

import com.heytap.common.bean.DnsType
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.domainUnit.DomainUnitEntity
import okhttp3.httpdns.IpInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HttpDnsDaoTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun insertQueryUpdateDelete() {
        val dao = HttpDnsDao.create(app)
        val host = "db.example.test"
        // A fresh database has no entry for the host, so the query gives null rather than an empty
        // list.
        assertNull(dao.queryIpInfoList(host, DnsType.TYPE_HTTP, "wifi"))

        val ip = IpInfo(host, DnsType.TYPE_HTTP.value, 60, "wifi", "127.0.0.5", weight = 5, dnUnitSet = "u1")
        dao.updateAddressInfos(AddressInfo(host, DnsType.TYPE_HTTP.value, "wifi").apply { ipList += ip })
        val stored = dao.queryAddressInfoList(host, DnsType.TYPE_HTTP, "wifi")!!.ipList.single()
        // The comparison is by value, so the stored row must match every field that was written,
        // including weight and unit set.
        assertEquals(ip.copy(), stored)

        dao.database.doTransaction(UpdateIpInfoCallback().also {
            it.dao = dao
            it.ipList = listOf(stored.copy(failCount = 2, failTime = 1000L, failMsg = "timeout"))
        })
        val updated = dao.queryIpInfoList(host, DnsType.TYPE_HTTP, "wifi")!!.single()
        assertEquals(listOf(2, 1000L, "timeout"), listOf(updated.failCount, updated.failTime, updated.failMsg))

        dao.updateDnUnitSet(DomainUnitEntity("unit-a", 0, host, "", "1"))
        assertEquals("unit-a", dao.getDnUnitSet(host).single().dnUnitSet)
        dao.clearDnUnitSet(host, "")
        assertTrue(dao.getDnUnitSet(host).isEmpty())
    }
}
