/*
 * Identifies a DNS lookup by host plus an optional port, tags, domain unit and carrier, with value
 * equality over all five fields.
 */
package com.heytap.httpdns.dnsList

class DnsIndex(val host: String, val port: Int? = null,
               val tags: HashMap<String, String>? = null,
               var dnUnit: String? = null,
               var carrier: String? = null) {

    /**
     * dnUnit and carrier are mutable, so changing them alters equality and hash; an index must not
     * be changed while it is stored as a map or set key.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DnsIndex) return false
        return host == other.host
                && port == other.port
                && tags == other.tags
                && dnUnit == other.dnUnit
                && carrier == other.carrier
    }

    /**
     * Combines the five field hashes with factor 31, and a null field counts as 0, matching
     * equals.
     */
    override fun hashCode(): Int {
        var result = host.hashCode()
        result = 31 * result + (port?.hashCode() ?: 0)
        result = 31 * result + (tags?.hashCode() ?: 0)
        result = 31 * result + (dnUnit?.hashCode() ?: 0)
        result = 31 * result + (carrier?.hashCode() ?: 0)
        return result
    }
    override fun toString(): String {
        return "DnsIndex(host=$host, port=$port, tags=$tags, dnUnit=$dnUnit, carrier=$carrier)"
    }

}
