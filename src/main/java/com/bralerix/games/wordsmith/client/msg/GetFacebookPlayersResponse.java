package com.bralerix.games.wordsmith.client.msg;

import com.bralerix.games.wordsmith.client.model.PlayerInfo;

import java.util.List;
import java.util.Set;

/**
 * The players behind some Facebook accounts, and which of those accounts already earned the player
 * a referral reward.
 */
public class GetFacebookPlayersResponse {

	private final List<PlayerInfo> mPlayers;
	private final Set<String> mReferralRewardedFacebookIds;

	public GetFacebookPlayersResponse(List<PlayerInfo> players, Set<String> referralRewardedFacebookIds) {
		mPlayers = players;
		mReferralRewardedFacebookIds = referralRewardedFacebookIds;
	}

	public List<PlayerInfo> getPlayers() {
		return mPlayers;
	}

	public Set<String> getReferralRewardedFacebookIds() {
		return mReferralRewardedFacebookIds;
	}
}
