/*
 * Per-request options, set up as a chain. Each setter returns this, so a caller starts from
 * getDefaultPolicy() and changes only what differs, for example
 * getDefaultPolicy().setCache(true).setExpireTime(10).
 */
package sz.floody.app.commom.http;

/**
 * 请求配置: 是否只取data节点, 超时, 重试次数, 缓存
 */
public class RequestPolicy {
	private boolean dataOnly = true;
	/**
	 * The default is 5 * 1000 = 5000. HttpErrorPathsTest sets 300 and gets a timeout against a
	 * reply delayed 6000.
	 */
	private int outTime = 5 * 1000;
	/**
	 * Attempts made after the first one. With 1, the test's slow server sees 2 requests.
	 */
	private int retryTime = 0;
	private boolean cache = false;
	/** 缓存有效期(分钟) */
	private int expireTime = 0;
	/**
	 * When set, a cached GET still reaches the server even though a reply within its expiry is
	 * cached, as HttpConnectionTest checks.
	 */
	private boolean forceUpdate = false;

	/** 每次返回一个新的默认配置 */
	public static RequestPolicy getDefaultPolicy() {
		// A fresh object is returned each time, so chained setters never change another caller's
		// policy.
		return new RequestPolicy();
	}

	public boolean isDataOnly() {
		return dataOnly;
	}

	public RequestPolicy setDataOnly(boolean dataOnly) {
		this.dataOnly = dataOnly;
		return this;
	}

	public int getOutTime() {
		return outTime;
	}

	public RequestPolicy setOutTime(int outTime) {
		this.outTime = outTime;
		return this;
	}

	public int getRetryTime() {
		return retryTime;
	}

	public RequestPolicy setRetryTime(int retryTime) {
		this.retryTime = retryTime;
		return this;
	}

	public boolean isCache() {
		return cache;
	}

	public RequestPolicy setCache(boolean cache) {
		this.cache = cache;
		return this;
	}

	public int getExpireTime() {
		return expireTime;
	}

	public RequestPolicy setExpireTime(int expireTime) {
		this.expireTime = expireTime;
		return this;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	public RequestPolicy setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
		return this;
	}
}
