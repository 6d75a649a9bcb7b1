/*
 * Checks that each new edit text wrapped in a DispatchHolder gets its own helper, holding that
 * edit text and a registered watcher. It also checks that TextView's editable factory on every
 * edit text is the one shared EditableFactory instance.
 */
package app.core

import android.widget.TextView
import emoji.EditTextHelper
import emojiwidget.EditableFactory
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import widget.AppEditText

@RunWith(RobolectricTestRunner::class)
class EmojiTest {
    @Test
    fun watchesEachEditTextAndSharesOneFactory() {
        // Reads TextView's private editable factory by reflection, to compare it with the shared
        // instance.
        val factoryField = TextView::class.java.getDeclaredField("mEditableFactory").apply { isAccessible = true }
        // Run twice, so the assertions also hold once a factory already exists.
        repeat(2) {
            val editText = AppEditText(RuntimeEnvironment.getApplication())
            val helper = DispatchHolder(editText).target as EditTextHelper
            assertSame(editText, helper.editText)
            assertTrue(shadowOf(editText).watchers.contains(helper.textWatcher))
            assertNotNull(EditableFactory.instance)
            assertSame(EditableFactory.instance, factoryField.get(editText))
        }
    }
}
