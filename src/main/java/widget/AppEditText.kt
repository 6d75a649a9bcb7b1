/*
 * An open EditText, so it can be subclassed; it adds nothing to the platform widget.
 */
package widget

import android.content.Context
import android.widget.EditText

open class AppEditText(context: Context) : EditText(context)
