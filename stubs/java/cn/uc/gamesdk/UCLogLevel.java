package cn.uc.gamesdk;

/** Stand-in for the UC game SDK (not the real SDK). */
public enum UCLogLevel {
	DEBUG
}
