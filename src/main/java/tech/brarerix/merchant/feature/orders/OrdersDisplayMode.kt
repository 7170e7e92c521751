/*
 * Queue and list display modes for orders, each carrying its label.
 */
package tech.brarerix.merchant.feature.orders

enum class OrdersDisplayMode(val label: String) {
    Queue("队列"),
    List("列表"),
}
