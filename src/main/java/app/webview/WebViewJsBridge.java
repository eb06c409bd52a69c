package app.webview;

import android.webkit.JavascriptInterface;

/**
 * @brief 자바스크립트용 Java 인터페이스를 제공하는 클래스이다.
 * <p> 인스턴스 변수 JsBridgeHost - 자바 메소드를 호출할 대상이 된다.
 * <p> 자바스크립트에서 자바메소드를 호출하면 activity의 처리 메소드가 호출된다.
 * @see JsBridgeHost
 */
public final class WebViewJsBridge {
	/**
	 * <p> WebViewActivity가 받아 실질적인 처리를 수행한다.
	 */
	public JsBridgeHost activity;

	/**
	 * <p> 생성자에 의해 activity가 초기화된다.
	 *
	 * @param activity 자바스크립트에 의해 호출될 메소드를 가진 객체
	 */
	public WebViewJsBridge(JsBridgeHost activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void openWebBrowser(String url) {
		activity.handleAction(2, url);
	}

	@JavascriptInterface
	public void closeWebView() {
		activity.handleAction(1, "");
	}

	@JavascriptInterface
	public void authByNaver(String token) {
		activity.handleAction(3, token);
	}

	@JavascriptInterface
	public void authByKakao(String token) {
		activity.handleAction(4, token);
	}

	@JavascriptInterface
	public void authByGoogle(String token) {
		activity.handleAction(5, token);
	}

	@JavascriptInterface
	public void openCamera() {
		activity.handleAction(6, "");
	}

	@JavascriptInterface
	public void openOrderCamera(String num) {
		activity.handleAction(7, num);
	}

	@JavascriptInterface
	public void updateDeviceInfo() {
		activity.handleAction(8, "");
	}

	/**
	 * @brief activity에서 수행할 일들을 정의할 메소드명을 포함한 인터페이스이다.
	 */
	public interface JsBridgeHost {
		void handleAction(int type, String message);
	}
}
