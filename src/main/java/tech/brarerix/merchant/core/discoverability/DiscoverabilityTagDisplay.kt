/*
 * Converts raw discoverability tags into Chinese display labels. The label function parses
 * "key:value" tags. It maps segment, scene and lang values through fixed tables, passes other
 * known keys through, and keeps colon-free tags as written. The labels function builds a short
 * deduplicated list from these.
 */
package tech.brarerix.merchant.core.discoverability

/**
 * 可发现性标签展示:
 * 优先用服务端下发的 `tags_display`,否则把 `segment:` 等 key 映射为中文。
 */
object DiscoverabilityTagDisplay {
    private val segmentLabels = mapOf(
        "makeup" to "化妆造型", "photography" to "摄影跟拍", "banquet" to "婚宴/宴会厅",
        "florist" to "花艺", "transport" to "婚车/车队", "band" to "乐队/音响",
        "catering" to "餐饮", "funeral_catering" to "葬礼/茶宴餐饮", "funeral_service" to "葬礼礼仪服务",
    )
    private val sceneLabels = mapOf(
        "wedding" to "婚礼", "funeral" to "葬礼/追悼/茶宴", "circumcision" to "割礼/乌孙库尔",
        "birthday" to "生日", "baby" to "满月/百日", "party" to "聚会/派对",
        "business" to "商务/开业", "anniversary" to "纪念日", "other" to "其他",
    )
    private val langLabels = mapOf("zh" to "中文", "ug" to "维语", "both" to "双语")

    fun label(tag: String): String? {
        val s = tag.trim()
        if (s.isEmpty()) return null
        if (!s.contains(':')) return s
        val parts = s.split(':', limit = 2)
        if (parts.size != 2) return null
        // The key is lowercased but not trimmed, so "Scene:wedding" gives "婚礼" while "scene
        // :wedding" hits the else branch and returns null.
        val k = parts[0].lowercase()
        val v = parts[1].trim()
        if (v.isEmpty()) return null
        return when (k) {
            "segment" -> segmentLabels[v.lowercase()] ?: v
            "scene" -> sceneLabels[v.lowercase()] ?: v
            "usage" -> v
            "lang" -> langLabels[v.lowercase()] ?: v
            "mood", "feature" -> v
            else -> null
        }
    }

    /** 优先用服务端 `tags_display`,否则把 `tags` 数组映射成中文,去重,取前 [limit] 个。 */
    fun labels(tags: List<String>?, tagsDisplay: List<String>? = null, limit: Int = 3): List<String> {
        // Server display strings are only truncated to limit, not deduplicated.
        if (!tagsDisplay.isNullOrEmpty()) return tagsDisplay.take(limit)
        val out = ArrayList<String>()
        val seen = LinkedHashSet<String>()
        for (t in tags ?: emptyList()) {
            val l = label(t) ?: continue
            // "scene:Wedding" and "scene:wedding" both yield "婚礼", so the second is skipped and
            // does not count toward limit.
            if (!seen.add(l)) continue
            out.add(l)
            if (out.size >= limit) break
        }
        return out
    }
}
