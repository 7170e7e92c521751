package tech.brarerix.merchant.feature.kitchen

// Default content type: every item maps to null
object NullItemValue : (Any?) -> Nothing? {

    /**
     * The Nothing? return type means only null can be returned.
     */
    override operator fun invoke(item: Any?): Nothing? {
        return null
    }
}
