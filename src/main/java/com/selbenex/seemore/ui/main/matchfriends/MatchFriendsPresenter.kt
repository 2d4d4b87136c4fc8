/*
 * Holds the match-friends view and adds nothing to the presenter contract.
 */
package com.selbenex.seemore.ui.main.matchfriends

class MatchFriendsPresenter(private val mView: MatchFriendsContract.MatchFriendsView) : MatchFriendsContract.Presenter {
}
