/*
 * Holds four arrays of gift ids, received and sent, each split into new and old. Equality and
 * hashing compare array contents.
 */
package com.selbenex.seemore.bean

data class GiftRedPointEntity(
	val newReceivedIds: LongArray,
	val newSendIds: LongArray,
	val oldReceivedIds: LongArray,
	val oldSendIds: LongArray
) {
	// Arrays are compared by content, not by reference
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (javaClass != other?.javaClass) return false

		other as GiftRedPointEntity

		if (!newReceivedIds.contentEquals(other.newReceivedIds)) return false
		if (!newSendIds.contentEquals(other.newSendIds)) return false
		if (!oldReceivedIds.contentEquals(other.oldReceivedIds)) return false
		if (!oldSendIds.contentEquals(other.oldSendIds)) return false

		return true
	}

	override fun hashCode(): Int {
		// Combines the four content hashes with multiplier 31 in the same order equals checks
		// them, so equal instances get equal hashes.
		var result = newReceivedIds.contentHashCode()
		result = 31 * result + newSendIds.contentHashCode()
		result = 31 * result + oldReceivedIds.contentHashCode()
		result = 31 * result + oldSendIds.contentHashCode()
		return result
	}
}
