// Stand-in for the merchant-console server, which can't be had here: the remote app config, whose
// update and maintenance parts follow StandInSettings (standin.update, standin.maintenance).
package tech.brarerix.merchant.standin

import tech.brarerix.merchant.core.appconfig.AppMaintenancePolicyDto
import tech.brarerix.merchant.core.appconfig.AppRemoteConfigPayloadDto
import tech.brarerix.merchant.core.appconfig.AppUpdatePolicyDto

object AppConfigRoutes : Area {
    override fun install(router: Router, state: StandInState) {
        router.get("$V1/app/config/", auth = false) { call ->
            val settings = state.settings
            val appVersion = call.query("app_version") ?: "0.0.0"
            val update = when (settings.update) {
                "force" -> AppUpdatePolicyDto(nextVersion(appVersion), AppRemoteConfigPayloadDto.DEFAULT_STORE_URL, updateRequired = true, title = "需要更新", message = "当前版本已停止支持，请更新后继续使用")
                "soft" -> AppUpdatePolicyDto(nextVersion(appVersion), AppRemoteConfigPayloadDto.DEFAULT_STORE_URL, softUpdateAvailable = true, title = "发现新版本", message = "新版本已发布，建议更新")
                else -> AppUpdatePolicyDto(appVersion, AppRemoteConfigPayloadDto.DEFAULT_STORE_URL)
            }
            val maintenance =
                if (settings.maintenance) AppMaintenancePolicyDto(true, "系统维护中", "服务正在维护，请稍后再试") else AppMaintenancePolicyDto()
            ok(
                AppRemoteConfigPayloadDto(
                    platform = call.query("platform") ?: "android",
                    app = call.query("app") ?: "merchant",
                    appVersion = appVersion,
                    update = update,
                    maintenance = maintenance,
                ),
            )
        }
    }

    /** The next minor version after [version]: 1.4.2 gives 1.5.0. */
    private fun nextVersion(version: String): String {
        val parts = version.split('.').map { it.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
        return "${parts.getOrElse(0) { 0 }}.${parts.getOrElse(1) { 0 } + 1}.0"
    }
}
