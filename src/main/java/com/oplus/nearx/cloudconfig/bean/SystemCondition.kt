/*
 * Holds eleven optional string and integer values as an immutable Wire protobuf message, and
 * converts it to and from the protobuf wire format. The companion ADAPTER does the sizing,
 * encoding and decoding, and it is also passed to the Message base class so that base-class
 * serialization goes through it. encodedSize, encode and decode must agree field by field on both
 * the tag and the scalar adapter. A null field is left out of the bytes and reads back as null.
 * Tags the decoder does not know are kept as raw bytes and written again after the known fields.
 */
package com.oplus.nearx.cloudconfig.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import okio.ByteString

/**
 * Every field is nullable and defaults to null, so SystemCondition() has nothing set and, with its
 * empty unknown fields, encodes to zero bytes.
 */
class SystemCondition(
   val package_name: String? = null,
   val version_code: Int? = null,
   val build_number: String? = null,
   val channel_id: String? = null,
   val platform_brand: String? = null,
   val platform_os_version: String? = null,
   val platform_android_version: Int? = null,
   val model: String? = null,
   val region_code: String? = null,
   val adg_model: Int? = null,
   val preview: Int? = null,
   unknownFields: ByteString = ByteString.EMPTY
) : Message<SystemCondition, Nothing>(ADAPTER, unknownFields) {

   /**
    * The builder type is Nothing, so calling newBuilder always throws AssertionError; a changed
    * copy has to be built through the constructor.
    */
   override fun newBuilder(): Nothing = throw AssertionError()

   override fun equals(other: Any?): Boolean {
      if (other === this) return true
      // Kotlin classes are final by default, so this check accepts only SystemCondition itself.
      if (other !is SystemCondition) return false
      // hashCode leaves out unknownFields(), so instances that are equal here still always share a hash.
      return unknownFields() == other.unknownFields() &&
             package_name == other.package_name &&
             version_code == other.version_code &&
             build_number == other.build_number &&
             channel_id == other.channel_id &&
             platform_brand == other.platform_brand &&
             platform_os_version == other.platform_os_version &&
             platform_android_version == other.platform_android_version &&
             model == other.model &&
             region_code == other.region_code &&
             adg_model == other.adg_model &&
             preview == other.preview
   }

   // The hash is cached in the inherited field hashCode; unknown fields are not part of it.
   override fun hashCode(): Int {
      // A cached value of 0 means "not yet computed", so a message whose hash really works out to
      // 0 is recomputed on every call, with the same result.
      var result = super.hashCode
      if (result == 0) {
         // A null field adds 0; with only version_code = 5 set, the result after the next line is
         // 5, and then it is multiplied by 37 nine more times, wrapping on Int overflow.
         result = package_name?.hashCode() ?: 0
         result = result * 37 + (version_code?.hashCode() ?: 0)
         result = result * 37 + (build_number?.hashCode() ?: 0)
         result = result * 37 + (channel_id?.hashCode() ?: 0)
         result = result * 37 + (platform_brand?.hashCode() ?: 0)
         result = result * 37 + (platform_os_version?.hashCode() ?: 0)
         result = result * 37 + (platform_android_version?.hashCode() ?: 0)
         result = result * 37 + (model?.hashCode() ?: 0)
         result = result * 37 + (region_code?.hashCode() ?: 0)
         result = result * 37 + (adg_model?.hashCode() ?: 0)
         result = result * 37 + (preview?.hashCode() ?: 0)
         // Caching works because every field is a val, so the stored hash cannot go stale.
         super.hashCode = result
      }
      return result
   }

   override fun toString(): String {
      // Only non-null fields are listed; version_code = 5 and model = "X" give
      // SystemCondition{version_code=5, model=X}, and no fields give SystemCondition{}. Strings
      // appear unquoted.
      val result = ArrayList<Any>()
      package_name?.let { result += "package_name=$it" }
      version_code?.let { result += "version_code=$it" }
      build_number?.let { result += "build_number=$it" }
      channel_id?.let { result += "channel_id=$it" }
      platform_brand?.let { result += "platform_brand=$it" }
      platform_os_version?.let { result += "platform_os_version=$it" }
      platform_android_version?.let { result += "platform_android_version=$it" }
      model?.let { result += "model=$it" }
      region_code?.let { result += "region_code=$it" }
      adg_model?.let { result += "adg_model=$it" }
      preview?.let { result += "preview=$it" }
      return result.joinToString(prefix = "SystemCondition{", separator = ", ", postfix = "}")
   }

   companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<SystemCondition> = object : ProtoAdapter<SystemCondition>(
         FieldEncoding.LENGTH_DELIMITED,
         SystemCondition::class.java
      ) {
         // Encoded size of all fields plus the unknown fields.
         override fun encodedSize(value: SystemCondition): Int {
            // Tag numbers and the STRING/INT32 choice per field must match those in encode and decode. Otherwise the
            // size, the write and the read disagree.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, value.package_name) +
                   ProtoAdapter.INT32.encodedSizeWithTag(2, value.version_code) +
                   ProtoAdapter.STRING.encodedSizeWithTag(3, value.build_number) +
                   ProtoAdapter.STRING.encodedSizeWithTag(4, value.channel_id) +
                   ProtoAdapter.STRING.encodedSizeWithTag(5, value.platform_brand) +
                   ProtoAdapter.STRING.encodedSizeWithTag(6, value.platform_os_version) +
                   ProtoAdapter.INT32.encodedSizeWithTag(7, value.platform_android_version) +
                   ProtoAdapter.STRING.encodedSizeWithTag(8, value.model) +
                   ProtoAdapter.STRING.encodedSizeWithTag(9, value.region_code) +
                   ProtoAdapter.INT32.encodedSizeWithTag(10, value.adg_model) +
                   ProtoAdapter.INT32.encodedSizeWithTag(11, value.preview) +
                   value.unknownFields().size
         }

         // Writes every field with its tag, then the unknown fields.
         override fun encode(writer: ProtoWriter, value: SystemCondition) {
            // encodeWithTag writes nothing for a null value, so unset fields take no bytes,
            // matching encodedSize, which counts them as 0.
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.package_name)
            ProtoAdapter.INT32.encodeWithTag(writer, 2, value.version_code)
            ProtoAdapter.STRING.encodeWithTag(writer, 3, value.build_number)
            ProtoAdapter.STRING.encodeWithTag(writer, 4, value.channel_id)
            ProtoAdapter.STRING.encodeWithTag(writer, 5, value.platform_brand)
            ProtoAdapter.STRING.encodeWithTag(writer, 6, value.platform_os_version)
            ProtoAdapter.INT32.encodeWithTag(writer, 7, value.platform_android_version)
            ProtoAdapter.STRING.encodeWithTag(writer, 8, value.model)
            ProtoAdapter.STRING.encodeWithTag(writer, 9, value.region_code)
            ProtoAdapter.INT32.encodeWithTag(writer, 10, value.adg_model)
            ProtoAdapter.INT32.encodeWithTag(writer, 11, value.preview)
            // Unknown fields are written back as they were read, after all known tags, so a round
            // trip keeps data from tags this class does not define.
            writer.writeBytes(value.unknownFields())
         }

         // Reads a message, keeping tags it does not know as unknown fields.
         override fun decode(reader: ProtoReader): SystemCondition {
            // Each local starts as null, so a tag that is absent from the input leaves that field
            // null.
            var packageName: String? = null
            var versionCode: Int? = null
            var buildNumber: String? = null
            var channelId: String? = null
            var platformBrand: String? = null
            var platformOsVersion: String? = null
            var platformAndroidVersion: Int? = null
            var model: String? = null
            var regionCode: String? = null
            var adgModel: Int? = null
            var preview: Int? = null
            // forEachTag visits every tag until the message ends, then returns the bytes gathered
            // by readUnknownField as the unknown fields.
            val unknownFields = reader.forEachTag { tag ->
               when (tag) {
                  // If a tag occurs more than once, the later value overwrites the earlier one,
                  // which is how protobuf treats repeated scalar fields.
                  1 -> packageName = ProtoAdapter.STRING.decode(reader)
                  2 -> versionCode = ProtoAdapter.INT32.decode(reader)
                  3 -> buildNumber = ProtoAdapter.STRING.decode(reader)
                  4 -> channelId = ProtoAdapter.STRING.decode(reader)
                  5 -> platformBrand = ProtoAdapter.STRING.decode(reader)
                  6 -> platformOsVersion = ProtoAdapter.STRING.decode(reader)
                  7 -> platformAndroidVersion = ProtoAdapter.INT32.decode(reader)
                  8 -> model = ProtoAdapter.STRING.decode(reader)
                  9 -> regionCode = ProtoAdapter.STRING.decode(reader)
                  10 -> adgModel = ProtoAdapter.INT32.decode(reader)
                  11 -> preview = ProtoAdapter.INT32.decode(reader)
                  else -> reader.readUnknownField(tag)
               }
            }
            // Arguments are positional and must follow constructor order; swapping two of the same
            // type, such as model and regionCode, would still compile but would mix up the values.
            return SystemCondition(
               packageName, versionCode, buildNumber, channelId,
               platformBrand, platformOsVersion, platformAndroidVersion,
               model, regionCode, adgModel, preview, unknownFields
            )
         }
      }
   }
}
