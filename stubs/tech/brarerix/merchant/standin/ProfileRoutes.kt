// Stand-in for the merchant-console server, which can't be had here: the shop profile, media
// uploads (kept in memory and served at the URLs the upload answers with), the store QR code with its visit analytics, and customer reviews with
// the merchant's replies.
package tech.brarerix.merchant.standin

import tech.brarerix.merchant.core.models.MediaUploadItem
import tech.brarerix.merchant.core.models.MediaUploadResponse
import tech.brarerix.merchant.core.models.MerchantProfile
import tech.brarerix.merchant.core.models.MerchantProfilePatchBody
import tech.brarerix.merchant.core.models.ReviewItem
import tech.brarerix.merchant.core.models.ReviewReplyBody
import tech.brarerix.merchant.core.models.ReviewsPayload
import tech.brarerix.merchant.core.models.ReviewsSummary
import tech.brarerix.merchant.core.models.StoreQrAnalytics
import tech.brarerix.merchant.core.models.StoreQrCreateBody
import tech.brarerix.merchant.core.models.StoreQrResponse
import java.time.LocalDate
import java.time.LocalDateTime

/** A visit through a store QR code; [converted] when it led to an order. */
data class QrVisit(val day: LocalDate, val converted: Boolean)

class ShopFront(var profile: MerchantProfile) {
    /** Uploaded files by id: name, bytes and content type. */
    val media = LinkedHashMap<Int, Triple<String, ByteArray, String>>()
    val qrScenes = mutableListOf<String>()
    val visits = mutableListOf<QrVisit>()
    val reviews = mutableListOf<ReviewItem>()
}

val MerchantStore.shopFront: ShopFront
    get() = area {
        ShopFront(MerchantProfile(id = id, displayNameZh = nameZh, displayNameUg = nameUg, canEdit = true))
    }

object ProfileRoutes : Area {
    override fun install(router: Router, state: StandInState) {
        seed(state)

        router.get("$MC/profile/") { call ->
            call.require("merchant.read")
            ok(call.merchant.shopFront.profile.copy(canEdit = "merchant.profile_edit" in call.membership.permissions))
        }

        router.patch("$MC/profile/") { call ->
            call.require("merchant.profile_edit")
            val b = call.body<MerchantProfilePatchBody>()
            val front = call.merchant.shopFront
            val p = front.profile
            // Only the keys sent change; a sent gallery replaces the stored one.
            front.profile = p.copy(
                displayName = b.displayName ?: p.displayName,
                displayNameZh = b.displayNameZh ?: p.displayNameZh,
                contactPhone = b.contactPhone ?: p.contactPhone,
                contactEmail = b.contactEmail ?: p.contactEmail,
                businessAddress = b.businessAddress ?: p.businessAddress,
                descriptionZh = b.descriptionZh ?: p.descriptionZh,
                coverImage = b.coverImage ?: p.coverImage,
                icon = b.icon ?: p.icon,
                gallery = b.gallery ?: p.gallery,
                videoUrl = b.videoUrl ?: p.videoUrl,
            )
            ok(front.profile, "已保存")
        }

        router.post("$MC/profile/media/upload/") { call ->
            call.require("merchant.profile_edit")
            val parts = multipart(call)
            val files = parts.filter { it.name == "files" && it.fileName != null }
            if (files.isEmpty()) throw Refusal(400, "请选择文件")
            val front = call.merchant.shopFront
            val uploaded = files.map { part ->
                if (part.bytes.isEmpty()) throw Refusal(400, "文件为空")
                val id = state.nextId()
                front.media[id] = Triple(part.fileName!!, part.bytes, part.contentType)
                val relative = "/media/merchant/${call.merchantId}/$id/${part.fileName}"
                MediaUploadItem(url = "http://${call.header("Host") ?: "127.0.0.1"}$relative", relativeUrl = relative, name = part.fileName)
            }
            ok(MediaUploadResponse(uploaded = uploaded))
        }

        router.get("/media/merchant/{merchantId}/{id}/{name}", auth = false) { call ->
            val (_, bytes, type) = state.merchant(call.intParam("merchantId")).shopFront.media[call.intParam("id")]
                ?: throw Refusal(404, "文件不存在")
            Reply.File(bytes, type)
        }

        router.post("$MC/store/qrcode/") { call ->
            call.require("merchant.read")
            val body = call.body<StoreQrCreateBody>()
            val front = call.merchant.shopFront
            val intent = body.intent ?: "walk_in"
            val scene = "m${call.merchantId}_${intent}_${front.qrScenes.size + 1}"
            front.qrScenes += scene
            ok(StoreQrResponse(call.merchantId, call.merchant.nameZh, scene, INTENT_LABELS[intent] ?: intent, qrPngBase64(scene)))
        }

        router.get("$MC/store/qrcode/analytics/") { call ->
            call.require("merchant.read")
            val days = call.intQuery("days", 7).takeIf { it in 1..90 } ?: throw Refusal(400, "天数无效")
            val since = LocalDate.now().minusDays(days - 1L)
            val inRange = call.merchant.shopFront.visits.filter { !it.day.isBefore(since) }
            ok(StoreQrAnalytics(inRange.size, inRange.count { it.converted }, days))
        }

        router.get("$MC/reviews/") { call ->
            call.require("merchant.read")
            val limit = call.intQuery("limit", 20).coerceIn(1, 100)
            val all = call.merchant.shopFront.reviews.sortedByDescending { it.createdAt.orEmpty() }
            val rated = all.mapNotNull { it.overallRating }
            ok(
                ReviewsPayload(
                    items = all.take(limit),
                    summary = ReviewsSummary(
                        count = all.size,
                        avgRating = if (rated.isEmpty()) null else Math.round(rated.average() * 10) / 10.0,
                        unrepliedCount = all.count { it.merchantReply.isNullOrBlank() },
                    ),
                ),
            )
        }

        router.post("$MC/reviews/{id}/reply/") { call ->
            call.require("merchant.read")
            val id = call.intParam("id")
            val reply = call.body<ReviewReplyBody>().reply.trim()
            if (reply.isEmpty()) throw Refusal(400, "回复内容不能为空")
            val reviews = call.merchant.shopFront.reviews
            val index = reviews.indexOfFirst { it.id == id }.takeIf { it >= 0 } ?: throw Refusal(404, "评价不存在")
            if (!reviews[index].merchantReply.isNullOrBlank()) throw Refusal(400, "该评价已回复")
            reviews[index] = reviews[index].copy(merchantReply = reply, repliedAt = LocalDateTime.now().withNano(0).toString())
            ok(reviews[index], "已回复")
        }
    }

    private val INTENT_LABELS = mapOf("walk_in" to "到店", "booking" to "预订", "review" to "评价")

    private class Part(val name: String, val fileName: String?, val bytes: ByteArray, val contentType: String)

    /** Splits a multipart/form-data body into its parts, keeping each part's bytes as sent. */
    private fun multipart(call: Call): List<Part> {
        val type = call.header("Content-Type").orEmpty()
        val boundary = type.substringAfter("boundary=", "").trim('"').takeIf { it.isNotEmpty() }
            ?: throw Refusal(400, "需要 multipart/form-data")
        val body = call.bodyBytes
        val delimiter = "--$boundary".toByteArray()
        val parts = mutableListOf<Part>()
        var start = indexOf(body, delimiter, 0)
        while (start >= 0) {
            val headStart = start + delimiter.size + 2
            if (headStart > body.size) break
            val headEnd = indexOf(body, "\r\n\r\n".toByteArray(), headStart).takeIf { it >= 0 } ?: break
            val next = indexOf(body, delimiter, headEnd).takeIf { it >= 0 } ?: break
            val head = String(body, headStart, headEnd - headStart, Charsets.UTF_8)
            val disposition = head.lines().firstOrNull { it.startsWith("Content-Disposition", ignoreCase = true) }.orEmpty()
            val name = Regex("""\bname="([^"]*)"""").find(disposition)?.groupValues?.get(1).orEmpty()
            val fileName = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1)
            val type = head.lines().firstOrNull { it.startsWith("Content-Type", ignoreCase = true) }?.substringAfter(':')?.trim()
            parts += Part(name, fileName, body.copyOfRange(headEnd + 4, next - 2), type ?: "application/octet-stream")
            start = next
        }
        return parts
    }

    private fun indexOf(haystack: ByteArray, needle: ByteArray, from: Int): Int {
        outer@ for (i in from..haystack.size - needle.size) {
            for (j in needle.indices) if (haystack[i + j] != needle[j]) continue@outer
            return i
        }
        return -1
    }

    private fun seed(state: StandInState) {
        val today = LocalDate.now()
        for (store in state.merchants.values) {
            val front = store.shopFront
            front.profile = front.profile.copy(
                contactPhone = "0991-5550101",
                businessAddress = "乌鲁木齐市天山区解放北路 88 号",
                descriptionZh = "可承办婚宴、寿宴与商务宴请。",
                gallery = emptyList(),
            )
            (0 until 10).forEach { front.visits += QrVisit(today.minusDays(it * 2L), converted = it % 3 == 0) }
            front.reviews += ReviewItem(state.nextId(), "王女士", overallRating = 5.0, title = "婚宴很顺利", content = "服务周到，菜品丰富。", createdAt = today.minusDays(1).toString() + "T19:30:00")
            front.reviews += ReviewItem(state.nextId(), "马先生", overallRating = 4.0, content = "环境不错，上菜稍慢。", createdAt = today.minusDays(3).toString() + "T12:10:00")
            front.reviews += ReviewItem(
                state.nextId(), "阿不都", overallRating = 5.0, content = "满意。", merchantReply = "感谢光临！",
                repliedAt = today.minusDays(4).toString() + "T09:00:00", createdAt = today.minusDays(5).toString() + "T20:00:00",
            )
        }
    }
}
