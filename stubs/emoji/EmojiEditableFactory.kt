// Stand-in for androidx.emoji2's EmojiEditableFactory (not served): plain editables, one process-wide factory.
package emoji

import android.text.Editable

class EmojiEditableFactory : Editable.Factory() {
    companion object {
        @Volatile
        var instance: EmojiEditableFactory? = null
        val lock = Any()
        var watcherClass: Class<*>? = null
    }
}
