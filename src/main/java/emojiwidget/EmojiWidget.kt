/*
 * Supplies an emoji text watcher whose callbacks are empty here, and the static slots of one
 * shared Editable.Factory: a lock object, the instance, and a watcher class. EmojiTest checks that
 * every edit text shares that instance.
 */
package emojiwidget

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/** The emoji watcher of [editText]. */
class EmojiTextWatcher(private val editText: EditText) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {}
}

/** The editable factory that every emoji edit text shares. */
class EditableFactory : Editable.Factory() {
    companion object {
        @JvmField
        val LOCK = Any()

        /**
         * Volatile, so a factory published on one thread is visible to readers on other threads.
         */
        @JvmField
        @Volatile
        var instance: EditableFactory? = null

        @JvmField
        var watcherClass: Class<*>? = null
    }
}
