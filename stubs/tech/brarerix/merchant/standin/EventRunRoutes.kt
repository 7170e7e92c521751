// Stand-in for the merchant-console server, which can't be had here: each order's event run (its
// stage and its tasks, made on first look), stage moves and task ticks.
package tech.brarerix.merchant.standin

import tech.brarerix.merchant.core.models.EventRunPayload
import tech.brarerix.merchant.core.models.EventRunStage
import tech.brarerix.merchant.core.models.EventRunStagePatchBody
import tech.brarerix.merchant.core.models.EventRunTaskItem
import tech.brarerix.merchant.core.models.EventRunTaskPatchBody
import tech.brarerix.merchant.core.models.EventRunTaskUpdatePayload

/**
 * Each store's EventRunBook holds one EventRun per order, keyed by order id. runOf creates it on
 * the first read or stage move, starting at Pending with four pending tasks. A task patch finds
 * its run by scanning all of the store's runs for the task id. Stage comparisons use ordinals, so
 * every stage from Arrived onward counts as on site.
 */
class EventRun(val id: Int, val orderId: Int, var stage: EventRunStage, val tasks: MutableList<EventRunTaskItem>) {
    fun view() = EventRunPayload(
        id = id,
        orderId = orderId,
        currentStage = stage.api,
        currentStageLabel = stage.label,
        tasksDone = tasks.count { it.isDone },
        tasksTotal = tasks.size,
        tasks = tasks.toList(),
    )
}

class EventRunBook {
    val runs = HashMap<Int, EventRun>()
}

val MerchantStore.eventRuns: EventRunBook get() = area { EventRunBook() }

object EventRunRoutes : Area {
    private val TASKS = listOf("确认菜单与桌数", "布置场地与签到台", "调试音响灯光", "清点物品交接")
    private val TASK_STATUSES = setOf("pending", "done", "skipped")

    override fun install(router: Router, state: StandInState) {
        router.get("$MC/orders/{id}/event-run/") { call ->
            call.require("order.read")
            ok(runOf(call, state).view())
        }

        router.patch("$MC/orders/{id}/event-run/stage/") { call ->
            call.require("booking.write")
            val stored = orderOf(call)
            if (stored.closed) throw Refusal(400, "订单已取消，不能推进环节")
            val stage = call.body<EventRunStagePatchBody>().stage
                .let { api -> EventRunStage.entries.firstOrNull { it.api == api } } ?: throw Refusal(400, "环节无效")
            val run = runOf(call, state)
            run.stage = stage
            // Guests on site: a confirmed order moves on as mark_arrived would.
            if (stage.ordinal >= EventRunStage.Arrived.ordinal && stored.status == "confirmed") {
                call.merchant.orderBook.orders[stored.order.id] = stored.copy(order = stored.order.copy(status = "in_progress"))
                state.orderChanged(call.merchantId, stored.order.id)
            }
            ok(run.view())
        }

        router.patch("$MC/event-run-tasks/{taskId}/") { call ->
            call.require("booking.write")
            val taskId = call.intParam("taskId")
            val run = call.merchant.eventRuns.runs.values.firstOrNull { r -> r.tasks.any { it.id == taskId } }
                ?: throw Refusal(404, "任务不存在")
            val status = call.body<EventRunTaskPatchBody>().status
            if (status !in TASK_STATUSES) throw Refusal(400, "任务状态无效")
            run.tasks.replaceAll { if (it.id == taskId) it.copy(status = status) else it }
            ok(EventRunTaskUpdatePayload(run.view()))
        }
    }

    private fun runOf(call: Call, state: StandInState): EventRun {
        val stored = orderOf(call)
        return call.merchant.eventRuns.runs.getOrPut(stored.order.id) {
            EventRun(state.nextId(), stored.order.id, EventRunStage.Pending, TASKS.map { EventRunTaskItem(state.nextId(), it, "pending") }.toMutableList())
        }
    }
}
