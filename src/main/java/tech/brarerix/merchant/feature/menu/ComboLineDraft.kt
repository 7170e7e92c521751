package tech.brarerix.merchant.feature.menu

import java.util.UUID

// 套餐构成：选哪个单品 + 份数。
internal data class ComboLineDraft(
    val key: String = UUID.randomUUID().toString(),
    var menuItemId: Int? = null,
    var name: String = "",
    var note: String = "",
    var qty: String = "1",
)
