package cn.uc.gamesdk;

/** Stand-in for the UC game SDK (not the real SDK). */
public class UCCallbackListenerNullException extends Exception {
	public UCCallbackListenerNullException(String message) {
		super(message);
	}
}
