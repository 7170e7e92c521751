package tech.brarerix.merchant.feature.menu

// 模板条目的草稿项：refKey 指向所引用的组。
internal data class TemplateEntryDraft(var refKey: String = "")
