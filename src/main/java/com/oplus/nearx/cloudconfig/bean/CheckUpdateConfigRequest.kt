/*
 * Builds the protobuf request that lists config items with their versions, along with an optional
 * product id, a SystemCondition and string-to-string custom parameters. Its ADAPTER sizes, encodes
 * and decodes fields 1 to 4 in tag order. It hands items to CheckUpdateConfigItem.ADAPTER and the
 * condition to SystemCondition.ADAPTER, and keeps unrecognised tags as unknownFields. equals,
 * hashCode and toString all work over the same four fields.
 */
package com.oplus.nearx.cloudconfig.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import okio.ByteString

/**
 * custom_params has no default, so callers must pass a map, even an empty one; the other fields
 * default to an empty list, null or ByteString.EMPTY.
 */
public class CheckUpdateConfigRequest(
    item_list: List<CheckUpdateConfigItem> = emptyList(),
    product_id: String? = null,
    system_condition: SystemCondition? = null,
    custom_params: Map<String, String>,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<CheckUpdateConfigRequest, Nothing>(ADAPTER, unknownFields) {
    /**
     * Building through a Builder is not supported; calling this always throws AssertionError.
     */
    override fun newBuilder(): Nothing = throw AssertionError()

    public val item_list: List<CheckUpdateConfigItem> = item_list

    public val product_id: String? = product_id

    public val system_condition: SystemCondition? = system_condition

    public val custom_params: Map<String, String> = custom_params

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is CheckUpdateConfigRequest) return false
        // The list compares element by element in order, and the map compares by entries
        // regardless of order; unknown fields also count.
        return unknownFields() == other.unknownFields() &&
                item_list == other.item_list &&
                product_id == other.product_id &&
                system_condition == other.system_condition &&
                custom_params == other.custom_params
    }

    override fun hashCode(): Int {
        // Cached in hashCode; unknown fields are left out of the hash.
        var result = super.hashCode
        // Example: an empty item_list (hash 1), null product_id and system_condition, and an empty
        // custom_params (hash 0) give ((1*37+0)*37+0)*37+0 = 50653.
        if (result == 0) {
            result = item_list.hashCode()
            result = result * 37 + (product_id?.hashCode() ?: 0)
            result = result * 37 + (system_condition?.hashCode() ?: 0)
            result = result * 37 + custom_params.hashCode()
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result =
            mutableListOf<String>().apply {
                // Empty collections and null fields are omitted, so a request with nothing set
                // prints CheckUpdateConfigRequest{}.
                if (item_list.isNotEmpty()) add("item_list=$item_list")
                if (product_id != null) add("product_id=$product_id")
                if (system_condition != null) add("system_condition=$system_condition")
                if (custom_params.isNotEmpty()) add("custom_params=$custom_params")
            }
        return result.joinToString(
            prefix = "CheckUpdateConfigRequest{",
            separator = ", ", postfix = "}"
        )
    }

    public companion object {
        @field:JvmField
        public val ADAPTER: ProtoAdapter<CheckUpdateConfigRequest> =
                object : ProtoAdapter<CheckUpdateConfigRequest>(
                        FieldEncoding.LENGTH_DELIMITED,
                        CheckUpdateConfigRequest::class.java
                ) {
                    // Built once per adapter and shared by encodedSize, encode and decode. Keys and
                    // values both use ProtoAdapter.STRING.
                    private val customParamsAdapter: ProtoAdapter<Map<String, String>> =
                            ProtoAdapter.newMapAdapter(ProtoAdapter.STRING, ProtoAdapter.STRING)

                    override fun encodedSize(value: CheckUpdateConfigRequest): Int {
                        var size = 0
                        // asRepeated sizes each item as its own tag-1 length-delimited record, so
                        // an empty list adds nothing.
                        size += CheckUpdateConfigItem.ADAPTER.asRepeated().encodedSizeWithTag(1, value.item_list)
                        size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.product_id)
                        size += SystemCondition.ADAPTER.encodedSizeWithTag(3, value.system_condition)
                        // Tags here must match those written in encode and read in decode.
                        size += customParamsAdapter.encodedSizeWithTag(4, value.custom_params)
                        size += value.unknownFields().size
                        return size
                    }

                    override fun encode(
                        writer: ProtoWriter,
                        value: CheckUpdateConfigRequest
                    ) {
                        // Fields go out in tag order 1 to 4, followed by the preserved unknown
                        // bytes; each map entry is written as a separate tag-4 record that holds a
                        // key and a value.
                        CheckUpdateConfigItem.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.item_list)
                        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.product_id)
                        SystemCondition.ADAPTER.encodeWithTag(writer, 3, value.system_condition)
                        customParamsAdapter.encodeWithTag(writer, 4, value.custom_params)
                        writer.writeBytes(value.unknownFields())
                    }

                    override fun decode(reader: ProtoReader): CheckUpdateConfigRequest {
                        val itemList = mutableListOf<CheckUpdateConfigItem>()
                        var productId: String? = null
                        var systemCondition: SystemCondition? = null
                        val customParams = mutableMapOf<String, String>()
                        val unknownFields = reader.forEachTag { tag ->
                            when (tag) {
                                // Each tag-1 record decodes to one item and is appended, so the
                                // order on the wire becomes the list order.
                                1 -> itemList.add(CheckUpdateConfigItem.ADAPTER.decode(reader))
                                2 -> productId = ProtoAdapter.STRING.decode(reader)
                                3 -> systemCondition = SystemCondition.ADAPTER.decode(reader)
                                // The map adapter decodes one entry per tag-4 record, so putAll
                                // gathers them; if a key repeats, the value read last wins.
                                4 -> customParams.putAll(customParamsAdapter.decode(reader))
                                else -> reader.readUnknownField(tag)
                            }
                        }
                        // Fields absent from the input come back as an empty list, null, null and
                        // an empty map, matching what encode skips.
                        return CheckUpdateConfigRequest(
                            item_list = itemList,
                            product_id = productId,
                            system_condition = systemCondition,
                            custom_params = customParams,
                            unknownFields = unknownFields
                        )
                    }
                }
    }
}
