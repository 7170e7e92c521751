/*
 * Pairs each prep scene with the string sent to the API and a string resource for its label.
 */
package tech.brarerix.merchant.feature.kitchen

import tech.brarerix.merchant.R

// 出餐分类拉取 API 的场景值。
internal enum class PrepScene(val apiValue: String, val labelRes: Int) {
    All("all", R.string.prep_scene_all),
    Banquet("banquet", R.string.prep_scene_banquet),
    WalkIn("walk_in", R.string.prep_scene_walk_in),
}
