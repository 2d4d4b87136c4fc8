/*
 * Orders messages by sentTime ascending, so a sort puts the oldest message first.
 */
package com.selbenex.seemore.ui.chat

class SentTimeComparator:Comparator<io.rong.imlib.model.Message>{
   override fun compare(o1: io.rong.imlib.model.Message, o2: io.rong.imlib.model.Message): Int {
       return compareValues(o1.sentTime, o2.sentTime)
   }
}
