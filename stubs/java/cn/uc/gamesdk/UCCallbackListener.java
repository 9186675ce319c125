package cn.uc.gamesdk;

/** Stand-in for the UC game SDK (not the real SDK): the SDK's answer to a call, with its status code. */
public interface UCCallbackListener<T> {
	void callback(int code, T data);
}
