// Stand-in for the platform.
package kd.bos.context;

public class RequestContext {
	private static Long currUserId;

	public static RequestContext get() {
		return new RequestContext();
	}

	public Long getCurrUserId() {
		return currUserId;
	}

	public void setCurrUserId(Long userId) {
		currUserId = userId;
	}
}
