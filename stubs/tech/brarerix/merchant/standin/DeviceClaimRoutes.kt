// Stand-in for the merchant-console server, which can't be had here: pairing a store device by its
// claim QR. Devices waiting to be claimed are seeded at start; a claim previews the device, then
// binds it to the store, which lists it among its devices from then on.
package tech.brarerix.merchant.standin

import tech.brarerix.merchant.core.models.DeviceClaimAgencyContact
import tech.brarerix.merchant.core.models.DeviceClaimConfirmBody
import tech.brarerix.merchant.core.models.DeviceClaimConfirmResult
import tech.brarerix.merchant.core.models.DeviceClaimPreview
import tech.brarerix.merchant.core.models.DeviceClaimTargetMerchant
import tech.brarerix.merchant.core.models.StoreDeviceRow
import java.time.LocalDateTime
import java.util.WeakHashMap

/** A device as the factory registered it; [claimedBy] is the store it was bound to. */
class ClaimableDevice(
    val claimToken: String,
    val displayCode: String,
    val sn: String,
    val model: String,
    val agency: DeviceClaimAgencyContact? = null,
    var claimedBy: Int? = null,
)

/** Claims span stores, so they are kept per server state rather than per store. */
class DeviceClaims {
    val devices = mutableListOf<ClaimableDevice>()
}

private val claimRegistries = WeakHashMap<StandInState, DeviceClaims>()

val StandInState.deviceClaims: DeviceClaims
    get() = synchronized(claimRegistries) { claimRegistries.getOrPut(this) { DeviceClaims() } }

object DeviceClaimRoutes : Area {
    override fun install(router: Router, state: StandInState) {
        state.deviceClaims.devices += listOf(
            ClaimableDevice("CT7Q2M9X4K", "Q2M9", "SN20260001", "BX-POS 8"),
            ClaimableDevice("CT5H8R3W6N", "H8R3", "SN20260002", "BX-KDS 15"),
            ClaimableDevice(
                "CT3A6D2F9P", "A6D2", "SN20260003", "BX-POS 8",
                agency = DeviceClaimAgencyContact(7, "锦程设备代理", "何经理", "13700000007"),
            ),
        )

        router.get("$MC/store-devices/claim/preview/") { call ->
            call.require("merchant.read")
            val device = find(state, call.query("token"), call.query("code"))
            ok(
                DeviceClaimPreview(
                    claimToken = device.claimToken,
                    displayCode = device.displayCode,
                    sn = device.sn,
                    model = device.model,
                    placementType = "cashier",
                    status = "unclaimed",
                    expiresAt = LocalDateTime.now().plusMinutes(10).withNano(0).toString(),
                    targetMerchant = DeviceClaimTargetMerchant(call.merchantId, call.merchant.nameZh),
                    merchantAgencyId = device.agency?.id,
                    merchantSelfBindAllowed = device.agency == null,
                    bindVia = if (device.agency != null) "agency" else "merchant",
                    agency = device.agency,
                    message = device.agency?.let { "该设备由 ${it.name} 负责安装绑定" },
                ),
            )
        }

        router.post("$MC/store-devices/claim/confirm/") { call ->
            call.require("merchant.profile_edit")
            val body = call.body<DeviceClaimConfirmBody>()
            val device = find(state, body.claimToken, body.claimToken)
            if (device.agency != null) throw Refusal(403, "该设备需由代理商绑定")
            device.claimedBy = call.merchantId
            val row = StoreDeviceRow(
                id = state.nextId(),
                label = body.label.ifBlank { "${device.model} ${device.sn}" },
                status = "online",
                role = body.placementType,
            )
            call.merchant.settings.devices += row
            ok(DeviceClaimConfirmResult(row.id, device.sn, row.label), "设备绑定成功")
        }
    }

    /** The unclaimed device with this claim token or display code; unknown and claimed ones are refused. */
    private fun find(state: StandInState, token: String?, code: String?): ClaimableDevice {
        val device = state.deviceClaims.devices.firstOrNull {
            (token != null && it.claimToken == token.trim()) || (code != null && it.displayCode.equals(code.trim(), ignoreCase = true))
        } ?: throw Refusal(404, "设备码无效，请核对后重试")
        if (device.claimedBy != null) throw Refusal(409, "该设备已被绑定")
        return device
    }
}
