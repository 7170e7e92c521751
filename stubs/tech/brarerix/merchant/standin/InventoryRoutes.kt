// Stand-in for the merchant-console server, which can't be had here: dining inventory (the
// deduct-on-serve setting, ingredients and their stock, each dish's recipe) on the kitchen desk.
package tech.brarerix.merchant.standin

import kotlinx.serialization.json.JsonObject
import tech.brarerix.merchant.core.models.IngredientRecord
import tech.brarerix.merchant.core.models.IngredientStockAdjustBody
import tech.brarerix.merchant.core.models.IngredientUpsertBody
import tech.brarerix.merchant.core.models.IngredientsListPayload
import tech.brarerix.merchant.core.models.InventorySettingsPatchBody
import tech.brarerix.merchant.core.models.InventorySettingsPayload
import tech.brarerix.merchant.core.models.MenuItemBOMLineRecord
import tech.brarerix.merchant.core.models.MenuItemBOMPayload
import tech.brarerix.merchant.core.models.MenuItemBOMReplaceBody
import java.math.BigDecimal

object InventoryRoutes : Area {
    private const val BASE = "$MC/dining/inventory"

    override fun install(router: Router, state: StandInState) {
        router.get("$BASE/settings/") { call ->
            call.require("booking.read")
            settings(call)
        }

        router.patch("$BASE/settings/") { call ->
            call.require("booking.write")
            call.merchant.kitchenDesk.deductOnServe = call.body<InventorySettingsPatchBody>().deductOnServe
            settings(call)
        }

        router.get("$BASE/ingredients/") { call ->
            call.require("booking.read")
            val list = call.merchant.kitchenDesk.ingredients.values.sortedWith(compareBy({ it.sortOrder }, { it.id }))
            ok(IngredientsListPayload(list.map(::record)))
        }

        router.post("$BASE/ingredients/") { call ->
            call.require("booking.write")
            val body = call.body<IngredientUpsertBody>()
            val desk = call.merchant.kitchenDesk
            val name = checkedName(desk, body.name, null)
            val id = state.nextId()
            val sort = (desk.ingredients.values.maxOfOrNull { it.sortOrder } ?: 0) + 1
            desk.ingredients[id] = StoredIngredient(id, name, body.unit?.trim()?.ifBlank { null }, null, BigDecimal.ZERO, sort)
            ok(record(desk.ingredients.getValue(id)), "原料已创建", 201)
        }

        router.patch("$BASE/ingredients/{id}/") { call ->
            call.require("booking.write")
            val desk = call.merchant.kitchenDesk
            val ingredient = desk.ingredients[call.intParam("id")] ?: throw Refusal(404, "原料不存在")
            if ("qty_delta" in call.body<JsonObject>()) {
                val delta = call.body<IngredientStockAdjustBody>().qtyDelta.trim().toBigDecimalOrNull()
                    ?: throw Refusal(400, "数量格式不正确")
                if (delta.signum() == 0) throw Refusal(400, "调整数量不能为 0")
                val next = ingredient.stock + delta
                if (next.signum() < 0) throw Refusal(400, "库存不足，当前 ${plain(ingredient.stock)}")
                ingredient.stock = next
            } else {
                val body = call.body<IngredientUpsertBody>()
                if (body.name != null) ingredient.name = checkedName(desk, body.name, ingredient.id)
                body.unit?.let { ingredient.unit = it.trim().ifBlank { null } }
            }
            ok(record(ingredient))
        }

        router.delete("$BASE/ingredients/{id}/") { call ->
            call.require("booking.write")
            val desk = call.merchant.kitchenDesk
            val id = call.intParam("id")
            val ingredient = desk.ingredients[id] ?: throw Refusal(404, "原料不存在")
            if (desk.bom.values.any { lines -> lines.any { it.first == id } }) {
                throw Refusal(400, "「${ingredient.name}」已用于菜品配方，不能删除")
            }
            desk.ingredients.remove(id)
            done("已删除")
        }

        router.get("$BASE/items/{itemId}/bom/") { call ->
            call.require("booking.read")
            bom(call, call.intParam("itemId"))
        }

        router.put("$BASE/items/{itemId}/bom/") { call ->
            call.require("booking.write")
            val desk = call.merchant.kitchenDesk
            val lines = call.body<MenuItemBOMReplaceBody>().lines.map { line ->
                if (line.ingredientId !in desk.ingredients) throw Refusal(400, "原料不存在")
                val qty = line.qty.trim().toBigDecimalOrNull()?.takeIf { it.signum() > 0 } ?: throw Refusal(400, "用量必须大于 0")
                line.ingredientId to qty
            }
            if (lines.map { it.first }.toSet().size != lines.size) throw Refusal(400, "同一原料只能出现一次")
            desk.bom[call.intParam("itemId")] = lines
            bom(call, call.intParam("itemId"))
        }
    }

    private fun settings(call: Call) = ok(
        InventorySettingsPayload(call.merchant.kitchenDesk.deductOnServe, "inventory" in call.merchant.modules),
    )

    /** A trimmed, non-blank name that no other ingredient of the store has. */
    private fun checkedName(desk: KitchenDesk, raw: String?, selfId: Int?): String {
        val name = raw?.trim().orEmpty()
        if (name.isEmpty()) throw Refusal(400, "请填写原料名称")
        if (desk.ingredients.values.any { it.name == name && it.id != selfId }) throw Refusal(400, "原料「$name」已存在")
        return name
    }

    private fun bom(call: Call, itemId: Int): Reply {
        val desk = call.merchant.kitchenDesk
        val lines = desk.bom[itemId].orEmpty().mapIndexed { index, (ingredientId, qty) ->
            val ingredient = desk.ingredients.getValue(ingredientId)
            MenuItemBOMLineRecord(
                index + 1, ingredientId, ingredient.name, ingredient.unit, plain(qty),
                ingredient.standardCost?.let(::plain),
            )
        }
        return ok(MenuItemBOMPayload(itemId, call.merchant.menuBook.items[itemId]?.name, lines))
    }

    fun plain(value: BigDecimal): String = value.stripTrailingZeros().let { if (it.scale() < 0) it.setScale(0) else it }.toPlainString()

    private fun record(ingredient: StoredIngredient) = IngredientRecord(
        id = ingredient.id,
        name = ingredient.name,
        unit = ingredient.unit,
        standardCost = ingredient.standardCost?.setScale(2)?.toPlainString(),
        stockQty = plain(ingredient.stock),
        isActive = true,
        sortOrder = ingredient.sortOrder,
    )
}
