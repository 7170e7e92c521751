package tech.brarerix.merchant.core.models

/**
 * 七段执行 stage，按顺序为 pending → arrived → setup → ceremony → banquet → cleanup → done。
 */
enum class EventRunStage(val api: String, val label: String) {
    /**
     * Declaration order is the stage order that next() steps through, so reordering entries
     * changes progression.
     */
    Pending("pending", "待开始"),
    Arrived("arrived", "已到场"),
    Setup("setup", "布置中"),
    Ceremony("ceremony", "仪式中"),
    Banquet("banquet", "宴会中"),
    Cleanup("cleanup", "收尾"),
    Done("done", "已完成");

    companion object {
        /** 未知的 [after] 返回 Pending；已是最后一段时返回 null。 */
        fun next(after: String): EventRunStage? {
            // Matching against api is exact and case-sensitive.
            val current = entries.firstOrNull { it.api == after } ?: return Pending
            val idx = entries.indexOf(current)
            return entries.getOrNull(idx + 1)
        }
    }
}
