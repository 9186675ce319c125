package cn.uc.gamesdk.info;

/** Stand-in for the UC game SDK (not the real SDK). */
public class FeatureSwitch {
	private boolean payHistory;
	private boolean logout;

	public FeatureSwitch(boolean payHistory, boolean logout) {
		this.payHistory = payHistory;
		this.logout = logout;
	}
}
