package gmsapi

interface BinderCall {
    fun accept(values: Any?, joinRequest: Any?)
}
