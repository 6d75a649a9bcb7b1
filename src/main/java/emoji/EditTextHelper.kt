/*
 * Both fields are lateinit, so reading either before it is set throws
 * UninitializedPropertyAccessException.
 */
package emoji

import android.text.TextWatcher
import android.widget.EditText

/** An edit text and the emoji watcher registered on it. */
class EditTextHelper {
    lateinit var editText: EditText
    lateinit var textWatcher: TextWatcher
}
