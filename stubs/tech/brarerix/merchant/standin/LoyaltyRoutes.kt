// Stand-in for the merchant-console server, which can't be had here: each store's loyalty program
// (seeded at start): members and their points and stored value, tiers, coupons and the rules.
package tech.brarerix.merchant.standin

import tech.brarerix.merchant.core.models.LoyaltyAccountSummary
import tech.brarerix.merchant.core.models.LoyaltyAdjustBody
import tech.brarerix.merchant.core.models.LoyaltyCouponRecord
import tech.brarerix.merchant.core.models.LoyaltyCouponUpsertBody
import tech.brarerix.merchant.core.models.LoyaltyCouponsPayload
import tech.brarerix.merchant.core.models.LoyaltyCustomer
import tech.brarerix.merchant.core.models.LoyaltyCustomerCreateBody
import tech.brarerix.merchant.core.models.LoyaltyCustomerDetailPayload
import tech.brarerix.merchant.core.models.LoyaltyCustomersPayload
import tech.brarerix.merchant.core.models.LoyaltyOverview
import tech.brarerix.merchant.core.models.LoyaltyPointsEarnRecord
import tech.brarerix.merchant.core.models.LoyaltyPointsRulesRecord
import tech.brarerix.merchant.core.models.LoyaltyPointsSpendRecord
import tech.brarerix.merchant.core.models.LoyaltyProgramPatchBody
import tech.brarerix.merchant.core.models.LoyaltyProgramRecord
import tech.brarerix.merchant.core.models.LoyaltyRechargeBody
import tech.brarerix.merchant.core.models.LoyaltyTierAdminPayload
import tech.brarerix.merchant.core.models.LoyaltyTierConfigRecord
import tech.brarerix.merchant.core.models.LoyaltyTierSummary
import tech.brarerix.merchant.core.models.LoyaltyTierUpsertBody
import tech.brarerix.merchant.core.models.PageMeta
import java.time.LocalDate
import java.time.LocalDateTime

class LoyaltyBook {
    val customers = LinkedHashMap<Int, LoyaltyCustomer>()
    val tiers = LinkedHashMap<Int, LoyaltyTierConfigRecord>()
    val coupons = LinkedHashMap<Int, LoyaltyCouponRecord>()
    var program = LoyaltyProgramRecord(
        isEnabled = true,
        pointsRules = LoyaltyPointsRulesRecord(LoyaltyPointsEarnRecord(true, 1.0), LoyaltyPointsSpendRecord(true, 100.0), 100.0),
    )

    /** The highest active tier whose threshold the member's earned points reach. */
    fun tierFor(account: LoyaltyAccountSummary): LoyaltyTierSummary? =
        tiers.values.filter { it.isActive != false && (it.pointsThreshold ?: 0) <= account.pointsTotalEarned }
            .maxByOrNull { it.pointsThreshold ?: 0 }
            ?.let { LoyaltyTierSummary(it.id, it.name.orEmpty(), it.nameZh) }

    fun save(customer: LoyaltyCustomer): LoyaltyCustomer =
        customer.copy(tier = tierFor(customer.account)).also { customers[it.id] = it }
}

val MerchantStore.loyaltyBook: LoyaltyBook get() = area { LoyaltyBook() }

object LoyaltyRoutes : Area {
    private val PHONE = Regex("^1\\d{10}$")
    private const val BASE = "$MC/loyalty"

    override fun install(router: Router, state: StandInState) {
        state.merchants.values.forEach { store ->
            val book = store.loyaltyBook
            // discount_rate is the share of the price a member pays, discount_percent the share taken off.
            listOf(Triple("普通会员", 0, 0.0), Triple("银卡会员", 1000, 5.0), Triple("金卡会员", 5000, 10.0)).forEachIndexed { i, (name, threshold, off) ->
                val id = state.nextId()
                book.tiers[id] = LoyaltyTierConfigRecord(
                    id, name = name, nameZh = name, pointsThreshold = threshold, discountPercent = off, discountRate = 100 - off, sortOrder = i,
                )
            }
            val couponId = state.nextId()
            book.coupons[couponId] = LoyaltyCouponRecord(couponId, name = "满千减百", nameZh = "满千减百", code = "C$couponId", discountType = "fixed", discountValue = 100.0)
            listOf(Triple("王芳", "13900000011", 1200), Triple("赵磊", "13900000012", 300)).forEach { (name, phone, points) ->
                val id = state.nextId()
                book.save(
                    LoyaltyCustomer(
                        id, phone, name, name, "M$id", "active",
                        account = LoyaltyAccountSummary(pointsBalance = points, pointsTotalEarned = points, storedBalance = 500.0),
                        enrolledAt = LocalDate.now().minusDays(30).toString(),
                    ),
                )
            }
        }

        router.get("$BASE/overview/") { call ->
            call.require("loyalty.view")
            val members = call.merchant.loyaltyBook.customers.values
            val today = LocalDate.now().toString()
            val month = today.take(7)
            ok(
                LoyaltyOverview(
                    totalCustomers = members.size,
                    activeCustomers = members.count { it.status == "active" },
                    newToday = members.count { it.enrolledAt?.startsWith(today) == true },
                    pointsBalanceTotal = members.sumOf { it.account.pointsBalance },
                    storedBalanceTotal = members.sumOf { it.account.storedBalance },
                    pointsEarnedThisMonth = members.filter { it.enrolledAt?.startsWith(month) == true }.sumOf { it.account.pointsTotalEarned },
                ),
            )
        }

        router.get("$BASE/customers/") { call ->
            call.require("loyalty.view")
            val page = call.intQuery("page", 1).coerceAtLeast(1)
            val size = call.intQuery("page_size", 30).coerceIn(1, 100)
            val search = call.query("search")?.trim()
            val matching = call.merchant.loyaltyBook.customers.values.reversed().filter { c ->
                search == null || listOf(c.displayName, c.phone, c.memberCode).any { it.contains(search, ignoreCase = true) }
            }
            val items = matching.drop((page - 1) * size).take(size)
            ok(LoyaltyCustomersPayload(items, PageMeta(page, size, matching.size, hasNext = page * size < matching.size)))
        }

        router.post("$BASE/customers/") { call ->
            call.require("loyalty.edit")
            val body = call.body<LoyaltyCustomerCreateBody>()
            val phone = body.phone.trim()
            if (!PHONE.matches(phone)) throw Refusal(400, "手机号格式不正确")
            val book = call.merchant.loyaltyBook
            if (book.customers.values.any { it.phone == phone }) throw Refusal(400, "该手机号已是会员")
            val bonus = if (book.program.isEnabled) book.program.pointsRules?.enrollmentBonus?.toInt() ?: 0 else 0
            val id = state.nextId()
            val name = body.name?.trim().orEmpty()
            ok(
                book.save(
                    LoyaltyCustomer(
                        id, phone, name, name.ifEmpty { phone }, "M$id", "active",
                        account = LoyaltyAccountSummary(pointsBalance = bonus, pointsTotalEarned = bonus),
                        enrolledAt = LocalDateTime.now().withNano(0).toString(),
                        notes = body.notes,
                    ),
                ),
                "已创建会员",
            )
        }

        router.get("$BASE/customers/{id}/") { call ->
            call.require("loyalty.view")
            ok(LoyaltyCustomerDetailPayload(find(call)))
        }

        router.post("$BASE/customers/{id}/adjust/") { call ->
            call.require("loyalty.adjust")
            val customer = find(call)
            val body = call.body<LoyaltyAdjustBody>()
            if (body.points == 0) throw Refusal(400, "调整积分不能为 0")
            val account = customer.account
            if (account.pointsBalance + body.points < 0) throw Refusal(400, "积分不足，当前积分 ${account.pointsBalance}")
            val next = if (body.points > 0) {
                account.copy(pointsBalance = account.pointsBalance + body.points, pointsTotalEarned = account.pointsTotalEarned + body.points)
            } else {
                account.copy(pointsBalance = account.pointsBalance + body.points, pointsTotalSpent = account.pointsTotalSpent - body.points)
            }
            ok(call.merchant.loyaltyBook.save(customer.copy(account = next)), "积分已调整")
        }

        router.post("$BASE/customers/{id}/recharge/") { call ->
            call.require("loyalty.adjust")
            val customer = find(call)
            val body = call.body<LoyaltyRechargeBody>()
            val gift = body.giftAmount ?: 0.0
            if (body.payAmount <= 0) throw Refusal(400, "充值金额必须大于 0")
            if (gift < 0) throw Refusal(400, "赠送金额不能为负数")
            val account = customer.account
            val next = account.copy(storedBalance = account.storedBalance + body.payAmount + gift, giftedBalance = account.giftedBalance + gift)
            ok(call.merchant.loyaltyBook.save(customer.copy(account = next)), "充值成功")
        }

        router.get("$BASE/tiers/") { call ->
            call.require("loyalty.view")
            ok(LoyaltyTierAdminPayload(items = call.merchant.loyaltyBook.tiers.values.sortedBy { it.pointsThreshold ?: 0 }))
        }

        router.post("$BASE/tiers/") { call ->
            call.require("loyalty.edit")
            val body = call.body<LoyaltyTierUpsertBody>()
            val book = call.merchant.loyaltyBook
            val id = state.nextId()
            ok(saveTier(book, LoyaltyTierConfigRecord(id, sortOrder = book.tiers.size), body, creating = true), "已创建")
        }

        router.patch("$BASE/tiers/{id}/") { call ->
            call.require("loyalty.edit")
            val book = call.merchant.loyaltyBook
            val tier = book.tiers[call.intParam("id")] ?: throw Refusal(404, "等级不存在")
            ok(saveTier(book, tier, call.body(), creating = false), "已保存")
        }

        router.get("$BASE/coupons/") { call ->
            call.require("loyalty.view")
            ok(LoyaltyCouponsPayload(items = call.merchant.loyaltyBook.coupons.values.toList()))
        }

        router.post("$BASE/coupons/") { call ->
            call.require("loyalty.edit")
            val id = state.nextId()
            ok(saveCoupon(call.merchant.loyaltyBook, LoyaltyCouponRecord(id, code = "C$id"), call.body(), creating = true), "已创建")
        }

        router.patch("$BASE/coupons/{id}/") { call ->
            call.require("loyalty.edit")
            val book = call.merchant.loyaltyBook
            val coupon = book.coupons[call.intParam("id")] ?: throw Refusal(404, "优惠券不存在")
            ok(saveCoupon(book, coupon, call.body(), creating = false), "已保存")
        }

        router.get("$BASE/program/") { call ->
            call.require("loyalty.view")
            ok(call.merchant.loyaltyBook.program)
        }

        router.patch("$BASE/program/") { call ->
            call.require("loyalty.edit")
            val book = call.merchant.loyaltyBook
            val body = call.body<LoyaltyProgramPatchBody>()
            val old = book.program.pointsRules ?: LoyaltyPointsRulesRecord()
            val rules = body.pointsRules?.let { new ->
                val earn = LoyaltyPointsEarnRecord(new.earn?.enabled ?: old.earn?.enabled, new.earn?.perYuan ?: old.earn?.perYuan)
                val spend = LoyaltyPointsSpendRecord(new.spend?.enabled ?: old.spend?.enabled, new.spend?.pointsPerYuan ?: old.spend?.pointsPerYuan)
                val bonus = new.enrollmentBonus ?: old.enrollmentBonus
                if ((earn.perYuan ?: 0.0) < 0 || (spend.pointsPerYuan ?: 1.0) <= 0 || (bonus ?: 0.0) < 0) throw Refusal(400, "积分规则数值无效")
                LoyaltyPointsRulesRecord(earn, spend, bonus)
            } ?: book.program.pointsRules
            book.program = LoyaltyProgramRecord(body.isEnabled ?: book.program.isEnabled, rules, LocalDateTime.now().withNano(0).toString())
            ok(book.program, "已保存")
        }
    }

    private fun find(call: Call): LoyaltyCustomer =
        call.merchant.loyaltyBook.customers[call.intParam("id")] ?: throw Refusal(404, "会员不存在")

    private fun saveTier(book: LoyaltyBook, tier: LoyaltyTierConfigRecord, body: LoyaltyTierUpsertBody, creating: Boolean): LoyaltyTierConfigRecord {
        val name = (body.nameZh ?: body.name)?.trim()
        if ((creating || name != null) && name.isNullOrEmpty()) throw Refusal(400, "请填写等级名称")
        val threshold = body.pointsThreshold ?: tier.pointsThreshold ?: 0
        if (threshold < 0) throw Refusal(400, "所需积分不能为负数")
        if (book.tiers.values.any { it.id != tier.id && it.pointsThreshold == threshold }) throw Refusal(400, "已有等级使用该积分门槛")
        val saved = tier.copy(
            name = body.name?.trim() ?: tier.name ?: name,
            nameZh = name ?: tier.nameZh,
            pointsThreshold = threshold,
            discountRate = body.discountRate ?: tier.discountRate,
            discountPercent = body.discountPercent ?: tier.discountPercent,
            isActive = body.isActive ?: tier.isActive,
        )
        book.tiers[saved.id] = saved
        // Members move to the tier their points now reach.
        book.customers.values.toList().forEach { book.save(it) }
        return saved
    }

    private fun saveCoupon(book: LoyaltyBook, coupon: LoyaltyCouponRecord, body: LoyaltyCouponUpsertBody, creating: Boolean): LoyaltyCouponRecord {
        val name = (body.nameZh ?: body.name)?.trim()
        if ((creating || name != null) && name.isNullOrEmpty()) throw Refusal(400, "请填写优惠券名称")
        val type = body.discountType ?: coupon.discountType ?: "fixed"
        if (type != "fixed" && type != "percent") throw Refusal(400, "不支持的优惠类型")
        val value = body.discountValue ?: coupon.discountValue
        if (value == null || value <= 0) throw Refusal(400, "减免金额必须大于 0")
        if (type == "percent" && value >= 100) throw Refusal(400, "折扣比例必须小于 100")
        val saved = coupon.copy(
            name = body.name?.trim() ?: coupon.name ?: name,
            nameZh = name ?: coupon.nameZh,
            discountType = type,
            discountValue = value,
            isActive = body.isActive ?: coupon.isActive,
            status = if (body.isActive ?: coupon.isActive) "active" else "inactive",
        )
        book.coupons[saved.id] = saved
        return saved
    }
}
