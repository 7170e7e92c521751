/*
 * Turns a raw scanned string into a MerchantScanRoute. It runs dedicated parsers in a fixed
 * priority order, then the generic member, order and invite regex lists, then bare-number and
 * order-search fallbacks. Each parser returns null to hand control to the next one, so the first
 * match wins and reordering the calls changes which route an ambiguous input gets. Query values
 * are read through queryValue, which URL-decodes them. The object holds only regexes and keeps no
 * mutable state.
 */
package tech.brarerix.merchant.core.scan

import android.net.Uri
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.Locale

object MerchantQRScanRouter {
    /**
     * The captured digits go through toIntOrNull, so a digit run beyond Int range fails that
     * pattern and the loop tries the next one.
     */
    private val orderIdPatterns = listOf(
        Regex("[?&]order_id=(\\d+)", RegexOption.IGNORE_CASE),
        Regex("/merchant-order/(\\d+)", RegexOption.IGNORE_CASE),
        Regex("/orders/(\\d+)", RegexOption.IGNORE_CASE),
        Regex("order[_-]?id[=:](\\d+)", RegexOption.IGNORE_CASE),
        Regex("brarerix-merchant://orders/(\\d+)", RegexOption.IGNORE_CASE),
        Regex("tekli://merchant-order/(\\d+)", RegexOption.IGNORE_CASE),
    )

    /**
     * Codes are 4 to 16 alphanumerics, and parse uppercases them. Because patterns are unanchored
     * except the "ml:" form, a match anywhere in the input counts.
     */
    private val memberPatterns = listOf(
        Regex("/app/member/([A-Za-z0-9]{4,16})", RegexOption.IGNORE_CASE),
        Regex("/member/([A-Za-z0-9]{4,16})", RegexOption.IGNORE_CASE),
        Regex("tekli://member/([A-Za-z0-9]{4,16})", RegexOption.IGNORE_CASE),
        Regex("[?&]member_code=([A-Za-z0-9]{4,16})", RegexOption.IGNORE_CASE),
        Regex("^ml:([A-Za-z0-9]{4,16})$", RegexOption.IGNORE_CASE),
    )

    private val invitePatterns = listOf(
        Regex("[?&]invite(?:_code)?=([A-Za-z0-9_-]+)", RegexOption.IGNORE_CASE),
        Regex("brarerix-merchant://invite/([A-Za-z0-9_-]+)", RegexOption.IGNORE_CASE),
        Regex("/invite(?:s)?/([A-Za-z0-9_-]+)", RegexOption.IGNORE_CASE),
    )

    /**
     * Anchored to the whole string. For example, "wi12r34" gives merchantId 12 and resourceId 34.
     */
    private val walkInScene = Regex("^wi(\\d+)r(\\d+)$", RegexOption.IGNORE_CASE)
    private val storeCoupon = Regex("^ms(\\d+)c(\\d+)$", RegexOption.IGNORE_CASE)
    private val storeReferral = Regex("^ms(\\d+)r([A-F0-9]{6,16})$", RegexOption.IGNORE_CASE)
    /**
     * This is tried after storeCoupon and storeReferral. "ms7b" gives merchant 7 with intent
     * "book", and "ms7" gives merchant 7 with a null intent.
     */
    private val storeBase = Regex("^ms(\\d+)([bmws])?$", RegexOption.IGNORE_CASE)
    private val guestScene = Regex("^bk(.+)$", RegexOption.IGNORE_CASE)

    fun parse(raw: String): MerchantScanRoute {
        val trimmed = raw.trim()
        if (trimmed.isEmpty()) return MerchantScanRoute.Unrecognized(raw)

        // The walk-in table check runs first. Its resource_id branch accepts any input carrying
        // that parameter, so such input never reaches the later parsers.
        parseWalkInTable(trimmed)?.let { return it }
        parseWalkInGuest(trimmed)?.let { return it }
        parseGuestCheckout(trimmed)?.let { return it }
        parseDevicePair(trimmed)?.let { return it }

        // Store scenes are tested before the member, order and invite lists. So an "ms…" scene is
        // never read as one of those.
        parseStoreLanding(trimmed)?.let { return it }

        // Member outranks order and invite. Input that matches patterns from several lists
        // resolves to Member.
        for (pattern in memberPatterns) {
            val code = pattern.find(trimmed)?.groupValues?.getOrNull(1)
            if (!code.isNullOrBlank()) return MerchantScanRoute.Member(code.uppercase())
        }

        for (pattern in orderIdPatterns) {
            val id = pattern.find(trimmed)?.groupValues?.getOrNull(1)?.toIntOrNull()
            if (id != null) return MerchantScanRoute.Order(id)
        }

        for (pattern in invitePatterns) {
            val code = pattern.find(trimmed)?.groupValues?.getOrNull(1)
            if (!code.isNullOrBlank()) return MerchantScanRoute.Invite(code.uppercase())
        }

        // A plain number of at most 12 characters that fits in an Int becomes an order. For
        // example, "12345" gives Order(12345).
        trimmed.toIntOrNull()?.takeIf { trimmed.length <= 12 }?.let { return MerchantScanRoute.Order(it) }

        // For example, "mo12345678" becomes OrderSearch("MO12345678").
        if (Regex("^MO\\d{8,}$", RegexOption.IGNORE_CASE).matches(trimmed)) {
            return MerchantScanRoute.OrderSearch(trimmed.uppercase())
        }

        // Letters, then a dash or underscore, then more characters, is passed to order search
        // unchanged in case.
        if (Regex("^[A-Z]{2,}[-_][A-Z0-9][\\w-]*$", RegexOption.IGNORE_CASE).matches(trimmed)) {
            return MerchantScanRoute.OrderSearch(trimmed)
        }

        return MerchantScanRoute.Unrecognized(trimmed)
    }

    /**
     * The checks run in this order: a scene query value, then the whole decoded string as a scene,
     * then resource_id with an optional merchant_id.
     */
    private fun parseWalkInTable(raw: String): MerchantScanRoute.WalkInTable? {
        val decoded = decode(raw)
        val scene = queryValue(decoded, "scene")
        if (scene != null) {
            walkInScene.find(scene)?.let { m ->
                return MerchantScanRoute.WalkInTable(
                    resourceId = m.groupValues[2].toIntOrNull() ?: return null,
                    merchantId = m.groupValues[1].toIntOrNull() ?: return null,
                )
            }
        }
        walkInScene.find(decoded)?.let { m ->
            return MerchantScanRoute.WalkInTable(
                resourceId = m.groupValues[2].toIntOrNull() ?: return null,
                merchantId = m.groupValues[1].toIntOrNull() ?: return null,
            )
        }
        // merchantId stays null when merchant_id is absent or not numeric.
        queryInt(decoded, "resource_id")?.let { resourceId ->
            return MerchantScanRoute.WalkInTable(
                resourceId = resourceId,
                merchantId = queryInt(decoded, "merchant_id"),
            )
        }
        return null
    }

    /**
     * This needs a walk-in session marker in the text and a non-blank public_token. guest_token is
     * optional.
     */
    private fun parseWalkInGuest(raw: String): MerchantScanRoute.WalkInGuest? {
        val lower = raw.lowercase()
        if (!lower.contains("walk-in/session") && !lower.contains("walk_in_session") &&
            !(lower.startsWith("tekli://") && lower.contains("walk-in") && lower.contains("session"))
        ) return null
        val publicToken = queryValue(raw, "public_token")?.takeIf { it.isNotBlank() } ?: return null
        val guestToken = queryValue(raw, "guest_token")?.takeIf { it.isNotBlank() }
        return MerchantScanRoute.WalkInGuest(publicToken = publicToken, guestToken = guestToken)
    }

    private fun parseDevicePair(raw: String): MerchantScanRoute.DevicePair? {
        val decoded = decode(raw)
        val lower = decoded.lowercase()
        if (!lower.contains("device-pair") && !lower.startsWith("dp:") && !lower.contains("brarerix-merchant://device-pair")) return null

        // Keys are tried in order, so "t" wins over "token", which wins over "claim_token".
        var token = queryValue(decoded, "t") ?: queryValue(decoded, "token") ?: queryValue(decoded, "claim_token")
        var code = queryValue(decoded, "c") ?: queryValue(decoded, "code")

        // This fallback applies only when no query token or code was found. For example,
        // "dp:ABCD1234" sets token to "ABCD1234".
        if (token.isNullOrBlank() && code.isNullOrBlank()) {
            Regex("dp:([A-Za-z0-9]{4,64})", RegexOption.IGNORE_CASE).find(decoded)?.groupValues?.getOrNull(1)?.let {
                token = it
            }
        }

        if (token.isNullOrBlank() && code.isNullOrBlank()) return null
        // Blank values become null, and the display code is uppercased.
        return MerchantScanRoute.DevicePair(
            claimToken = token?.trim()?.takeIf { it.isNotBlank() },
            displayCode = code?.trim()?.uppercase()?.takeIf { it.isNotBlank() },
        )
    }

    private fun parseGuestCheckout(raw: String): MerchantScanRoute.GuestCheckout? {
        val lower = raw.lowercase()
        // The token query value is preferred over the path segment after /guest-checkout/.
        if (lower.contains("guest-checkout") || lower.contains("guest_checkout")) {
            queryValue(raw, "token")?.takeIf { it.isNotBlank() }?.let {
                return MerchantScanRoute.GuestCheckout(normalizeGuestToken(it))
            }
            Regex("/guest-checkout/([^/?&#]+)", RegexOption.IGNORE_CASE).find(raw)
                ?.groupValues?.getOrNull(1)
                ?.let { return MerchantScanRoute.GuestCheckout(normalizeGuestToken(it)) }
        }

        // This scene form does not pass through normalizeGuestToken. The "bk" prefix is already
        // removed by the regex group, so scene=bkABC gives "ABC".
        queryValue(raw, "scene")?.let { scene ->
            guestScene.find(scene)?.groupValues?.getOrNull(1)?.takeIf { it.isNotBlank() }?.let {
                return MerchantScanRoute.GuestCheckout(it)
            }
        }
        return null
    }

    private fun parseStoreLanding(raw: String): MerchantScanRoute.StoreLanding? {
        val scene = queryValue(raw, "scene")
        if (scene != null) {
            parseMerchantStoreScene(scene)?.let { return it }
        }

        val lower = raw.lowercase()
        // The "ms" check is case-insensitive. The merchant comes from merchant_id, or from id if
        // that is missing.
        if (lower.contains("merchants/landing") || lower.startsWith("ms")) {
            val merchantId = queryInt(raw, "merchant_id") ?: queryInt(raw, "id")
            if (merchantId != null) {
                return MerchantScanRoute.StoreLanding(
                    merchantId = merchantId,
                    intent = queryValue(raw, "intent")?.lowercase(),
                    couponId = queryInt(raw, "coupon_id"),
                    referrerCode = (queryValue(raw, "ref") ?: queryValue(raw, "referrer"))?.uppercase(),
                )
            }
        }

        // As a last step, the whole input is tried as a scene. Because the store regexes are
        // anchored, this succeeds only for bare scenes such as "ms5c9".
        return parseMerchantStoreScene(raw)
    }

    private fun parseMerchantStoreScene(scene: String): MerchantScanRoute.StoreLanding? {
        val trimmed = scene.trim()
        storeCoupon.find(trimmed)?.let { m ->
            return MerchantScanRoute.StoreLanding(
                merchantId = m.groupValues[1].toIntOrNull() ?: return null,
                intent = "coupon",
                couponId = m.groupValues[2].toIntOrNull() ?: return null,
                referrerCode = null,
            )
        }
        storeReferral.find(trimmed)?.let { m ->
            return MerchantScanRoute.StoreLanding(
                merchantId = m.groupValues[1].toIntOrNull() ?: return null,
                intent = "referral",
                couponId = null,
                referrerCode = m.groupValues[2].uppercase(),
            )
        }
        storeBase.find(trimmed)?.let { m ->
            val intent = when (m.groupValues.getOrNull(2)?.lowercase()) {
                "b" -> "book"
                "m" -> "member"
                "s" -> "staff"
                "w" -> "waitlist"
                else -> null
            }
            return MerchantScanRoute.StoreLanding(
                merchantId = m.groupValues[1].toIntOrNull() ?: return null,
                intent = intent,
                couponId = null,
                referrerCode = null,
            )
        }
        return null
    }

    /**
     * For example, "/bkXYZ/" becomes "XYZ", since slashes are trimmed before the prefix is
     * dropped.
     */
    private fun normalizeGuestToken(raw: String): String {
        var token = raw.trim().trim('/')
        if (token.startsWith("bk", ignoreCase = true)) token = token.drop(2)
        return token
    }

    /**
     * URLDecoder also turns "+" into a space. A malformed percent escape throws, and the undecoded
     * input is returned instead.
     */
    private fun decode(raw: String): String = try {
        URLDecoder.decode(raw, StandardCharsets.UTF_8.name())
    } catch (_: Exception) {
        raw
    }

    private fun queryValue(raw: String, name: String): String? {
        // The name must follow "?", "&" or the start of the string, so "xscene=" does not match
        // "scene". The value runs up to the next "&".
        val pattern = Regex("(?:[?&]|^)" + name + "=([^&]+)", RegexOption.IGNORE_CASE)
        // The result is decoded and trimmed and can come back blank, which is why callers check
        // isNotBlank.
        pattern.find(raw)?.groupValues?.getOrNull(1)?.let { return decode(it).trim() }
        return try {
            // Bare query strings are wrapped in a dummy URL so Uri can parse them
            val uri = if (raw.contains("://") || raw.startsWith("http")) raw else "https://x/?$raw"
            // Blank parameters come back as null on this path.
            Uri.parse(uri).getQueryParameter(name)?.trim()?.takeIf { it.isNotBlank() }
        } catch (_: Exception) {
            null
        }
    }

    /**
     * This returns null when the value is missing, not numeric, or outside Int range.
     */
    private fun queryInt(raw: String, name: String): Int? = queryValue(raw, name)?.toIntOrNull()
}
