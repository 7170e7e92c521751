package tech.brarerix.merchant.feature.menu

/** 加料选项表单草稿：名称 + 价格 */
internal data class ModifierOptDraft(
    var id: Int? = null,
    var name: String = "",
    var price: String = "0",
)
