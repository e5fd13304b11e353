// Stand-in for androidx.emoji2's EmojiTextViewHelper (not served).
package emoji

import android.widget.TextView

class EmojiTextHelper(@JvmField val textView: TextView?)
