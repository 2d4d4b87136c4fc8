/*
 * Chat item kinds: text, image, voice and gift, each in From and To forms, plus Notification.
 */
package com.selbenex.seemore.enums

enum class ChatType {
    TextFrom,
    TextTo,
    ImageFrom,
    ImageTo,
    VoiceFrom,
    VoiceTo,
    GiftFrom,
    GiftTo,
    Notification
}
