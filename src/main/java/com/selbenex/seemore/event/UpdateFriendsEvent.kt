package com.selbenex.seemore.event

/**
 * Fieldless class whose type alone serves as the signal.
 */
class UpdateFriendsEvent
