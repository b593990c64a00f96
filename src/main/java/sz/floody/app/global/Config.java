package sz.floody.app.global;

/**
 * 全局配置
 */
public class Config {
	/** 服务器地址: 系统属性cardv.server, 默认为本机的账号服务器 */
	public static String SERVER = System.getProperty("cardv.server", "http://127.0.0.1:8080/");
}
