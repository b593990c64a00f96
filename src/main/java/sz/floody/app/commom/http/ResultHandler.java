/*
 * Callbacks that HttpConnection calls over a request's life. Every body is empty, so subclasses
 * override only the events they need. The tests see start, then one outcome, then finish.
 */
package sz.floody.app.commom.http;

/**
 * 请求结果处理器: HttpConnection调用的回调, 默认不做任何事
 */
public class ResultHandler {

	protected void onStart() {
	}

	protected void onSuccess(String response) {
	}

	protected void onFailure(String message) {
	}

	protected void onFinish() {
	}

	protected void onNetUnavailable() {
	}

	protected void onTimeOut() {
	}

	/** 服务器返回statusCode为-1: 已全部加载 */
	protected void onFullLoad(String message) {
	}

	protected void onProcess(long current, long total) {
	}

	/** 出错时是否由HttpConnection弹出消息 */
	protected boolean toast() {
		// Subclasses return true to have HttpConnection show the failure message, as
		// Recorder(true) does in the tests.
		return false;
	}
}
