package tech.brarerix.merchant.core.scan

/**
 * Result of parsing a scanned code or deep link. The dispatcher routes
 * each variant to its target screen. `Unrecognized` carries the raw text
 * when nothing else matched.
 */
sealed class MerchantScanRoute {

    /**
     * Opens the order workspace for order [id].
     */
    data class Order(val id: Int) : MerchantScanRoute()

    /**
     * Guest checkout opened with [token].
     */
    data class GuestCheckout(val token: String) : MerchantScanRoute()

    /**
     * Order search pre-filled with [query].
     */
    data class OrderSearch(val query: String) : MerchantScanRoute()

    /**
     * Walk-in table QR: the table resource and, when known, its merchant.
     */
    data class WalkInTable(val resourceId: Int, val merchantId: Int?) : MerchantScanRoute()

    /**
     * Walk-in guest link: the public token and an optional guest token.
     */
    data class WalkInGuest(val publicToken: String, val guestToken: String?) : MerchantScanRoute()

    /**
     * Device pairing QR. `claimToken` is the primary credential;
     * `displayCode` is the manual-entry fallback. Either may be null.
     */
    data class DevicePair(
        val claimToken: String?,
        val displayCode: String?
    ) : MerchantScanRoute()

    /**
     * Invite link carrying an invite [code].
     */
    data class Invite(val code: String) : MerchantScanRoute()

    /**
     * Member association QR carrying the member's public [code].
     */
    data class Member(val code: String) : MerchantScanRoute()

    /**
     * Landing on a merchant's public storefront. `intent` selects what to
     * do there, null for a plain landing; `couponId` pre-selects an offer
     * when the scanned code carries one.
     */
    data class StoreLanding(
        val merchantId: Int,
        val intent: String?,
        val couponId: Int?,
        /**
         * Referral code carried from the scanned code; null when it
         * carried none.
         */
        val referrerCode: String?
    ) : MerchantScanRoute()

    /**
     * Anything that matched no other route; the raw scanned text is kept.
     */
    data class Unrecognized(val raw: String) : MerchantScanRoute()
}
