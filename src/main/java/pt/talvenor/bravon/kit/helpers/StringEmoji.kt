/*
 * Replaces colon-delimited shortcodes in text with Unicode character sequences, using a shared
 * mutable list of code and result pairs held in the companion object.
 */
package pt.talvenor.bravon.kit.helpers

class StringEmoji(code:String, result:String){

    companion object {
        var EmojiCodes = object :ArrayList<StringEmoji>(){
            init {
                add(StringEmoji(":wink:", "\uD83D\uDE09"))
                add(StringEmoji(":smiley:", "\uD83D\uDE03"))
                add(StringEmoji(":grinning:", "\uD83D\uDE00"))
                add(StringEmoji(":zzz:", "\uD83D\uDCA4"))
                add(StringEmoji(":innocent:", "\uD83D\uDE07"))
                add(StringEmoji(":tada:", "\uD83C\uDF89"))
                add(StringEmoji(":pensive:", "\uD83D\uDE14"))
                add(StringEmoji(":thumbsup:", "\uD83D\uDC4D"))
            }
        }

        /**
         * Returns null for null input; otherwise replaces every occurrence of each code in list
         * order, so "a :wink: b :wink:" has both replaced.
         */
        fun convert(msg:String?): String? {
            var result = msg
            if (msg != null) {

                for (x in EmojiCodes) {
                    if (result!!.contains(x.code)) {
                        result = result.replace(x.code, x.result)
                    }
                }
            }

            return result
        }
    }

    public val code = code
    val result = result
}
