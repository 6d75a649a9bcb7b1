/*
 * The shape of a call made with a client and a task; accept returns nothing.
 */
package gmsapi

interface BinderCall {
    fun accept(client: Any?, task: Any?)
}
