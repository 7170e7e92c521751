/*
 * Plain exception type that carries only a message and adds no extra fields.
 */
package tech.brarerix.merchant.core.models

class WeChatLoginNeedsPhoneException(message: String) : Exception(message)
