/*
 * Wraps the Netroid library in one lazily created object that owns a shared request queue, a disk
 * cache and a file downloader, and sends JSON GET and POST requests and file downloads through
 * them. Each public request method checks connectivity, builds a request whose listener turns
 * Netroid callbacks into ResultHandler calls, and adds it to the queue, returning the request, or
 * null when the network is unavailable. When the caller asks for it, a response envelope is
 * unpacked by parseResult, which sends the data node to onSuccess and the msg node to onFailure or
 * onFullLoad. Call getConnection before anything else, because the constructor is what fills the
 * static queue and downloader.
 */
package sz.floody.app.commom.http;

import android.content.Context;
import android.os.Build;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.TimeoutError;
import com.duowan.mobile.netroid.cache.DiskCache;
import com.duowan.mobile.netroid.request.JsonObjectRequest;
import com.duowan.mobile.netroid.stack.HttpClientStack;
import com.duowan.mobile.netroid.stack.HttpStack;
import com.duowan.mobile.netroid.stack.HurlStack;
import com.duowan.mobile.netroid.toolbox.BasicNetwork;
import com.duowan.mobile.netroid.toolbox.FileDownloader;
import com.galsato.cardv.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import sz.floody.app.commom.util.FileUtil;
import sz.floody.app.commom.util.NetUtil;
import sz.floody.app.commom.util.UiUtil;
import sz.floody.app.global.Config;

/**
 * 下载/网络网络封装类
 */
public class HttpConnection {
    /**
     * Charset handed to BasicNetwork in the constructor.
     */
    private static final String DEFAULT_CHARSET = "UTF-8";
    /**
     * Fixed policy for every POST method: a 5000 ms timeout, zero retries and a backoff multiplier
     * of 1.0. Unlike GET, POST never takes these values from a RequestPolicy.
     */
    private static final DefaultRetryPolicy REQUEST_POLICY = new DefaultRetryPolicy(5 * 1000, 0, 1.0f);
    /**
     * Number of worker threads the RequestQueue is built with.
     */
    private static final int THREAD_POOL_SIZE = 5;
    /**
     * User-Agent given to whichever HTTP stack initStackInstance picks.
     */
    private static final String USER_AGENT = "netroid/0";
    /**
     * The static fields below are assigned in the constructor, which getConnection runs at most
     * once, so every caller shares one queue, one downloader and one stack.
     */
    private static HttpConnection instance;
    private static RequestQueue mRqueue;
    private static FileDownloader mDownloader;
    private static HttpStack stackInstance;
    private DiskCache mDiskCache;
    /**
     * Key names of the server's JSON envelope, read only by parseResult.
     */
    private final static String JSON_NODE_ERROR_DATA = "msg";
    private final static String JSON_NODE_RESULT_DATA = "data";
    private final static String JSON_NODE_SUCC_DATA = "succ";
    private final static String JSON_NODE_RESP_CODE = "statusCode";
    
    /**
     * parseResult compares the statusCode node with this value and sends a match to onFullLoad
     * instead of onFailure.
     */
    private final static int CODE_RESPON_LOAD_ALL = -1;//完全加载

    /**
     * The order of these steps matters: the stack must exist before BasicNetwork wraps it, and the
     * queue must exist before the downloader is built on top of it.
     */
    private HttpConnection() {
        initStackInstance();
        BasicNetwork netWork = new BasicNetwork(stackInstance, DEFAULT_CHARSET);
        // The disk cache is capped at 5 * 1024 * 1024 = 5,242,880 bytes under the path FileUtil
        // gives.
        mDiskCache = new DiskCache(FileUtil.getNetroidCachePath(), 5 * 1024 * 1024);

        mRqueue = new RequestQueue(netWork, THREAD_POOL_SIZE, mDiskCache);
        // The second argument limits how many downloads run in parallel, here one, so later
        // downloads wait their turn in the queue.
        mDownloader = new FileDownloader(mRqueue, 1);

        // The queue is started here; without this call, requests added later would never be sent.
        mRqueue.start();
    }

    /**
     * 获取下载连接对象
     * @return HttpConnection
     */
    public static HttpConnection getConnection() {
        // Locking on the class ensures two threads cannot both see a null instance and build two
        // queues.
        synchronized (HttpConnection.class) {
            if (instance == null)
                instance = new HttpConnection();
        }
        return instance;
    }

    /**
     * 初始化网络连接配置信息
     */
    private void initStackInstance() {
        // The stack is static and built only once, even if this method is called again.
        if (stackInstance == null) {
            // Gingerbread (API 9) and above use the HttpURLConnection-based stack; older releases
            // fall back to the HttpClient stack.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                stackInstance = new HurlStack(USER_AGENT);
            } else {
                stackInstance = new HttpClientStack(USER_AGENT);
            }
        }
    }

    /**
     * 启动下载任务
     * @param storeFile 待保存的文件本地地址
     * @param url 下载文件URL地址
     * @param mListener 下载状态监听器
     */
    private FileDownloader.DownloadController download(String storeFile, String url, Listener<Void> mListener) {
        // Returns the controller of the queued download task, through which the caller can act on
        // it later.
        return mDownloader.add(storeFile, url, mListener);
    }

    /**
     * 启动下载任务
     * @param storeFile 待保存的文件本地地址
     * @param url 下载文件URL地址
     * @param mHandler 下载状态结果处理器
     */
    public FileDownloader.DownloadController download(String storeFile, String url, final ResultHandler mHandler) {
        // Adapts Netroid's download listener to ResultHandler, so callers of every method in this
        // class see the same set of callbacks.
        return download(storeFile, url, new Listener<Void>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                mHandler.onStart();
            }

            @Override
            public void onSuccess(Void response) {
                // A download has no body to report, so onSuccess always gets an empty string; the
                // data is in the file at storeFile.
                mHandler.onSuccess("");
            }

            @Override
            public void onError(NetroidError error) {
                super.onError(error);
                mHandler.onFailure(error.getMessage());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mHandler.onFinish();
            }

            @Override
            public void onProgressChange(long fileSize, long downloadedSize) {
                super.onProgressChange(fileSize, downloadedSize);
                // The argument order is swapped here: ResultHandler.onProcess takes the downloaded
                // size first, then the total size, for example (2048, 10240) for 2 KB of a 10 KB
                // file.
                mHandler.onProcess(downloadedSize, fileSize);
            }
        });
    }

    /**
     * 获取访问指定接口URL的地址
     * @param action 访问接口的URL地址
     * @param handler 访问状态监听器
     * @param context 上下文
     * @param option 访问请求配置信息
     * @param param 访问请求参数列表
     */
    public JsonObjectRequest httpGet(String action,ResultHandler handler,Context context, RequestPolicy option,String...param){
        // The URL is the server base joined with action; the request policy comes from the caller.
        String requestUrl=makeUrlWithToken(action, param);
        return httpGet(requestUrl, handler, context, option);
    }


    /**
     * 获取访问指定接口URL的地址
     * @param action 访问接口的URL地址
     * @param handler 访问状态监听器
     * @param context 上下文
     * @param param 访问请求参数列表
     */
    public JsonObjectRequest httpGet(String action,ResultHandler handler,Context context, String...param){
        // Same as the overload above, but with RequestPolicy's default policy.
        String requestUrl=makeUrlWithToken(action, param);
        return httpGet(requestUrl, handler, context, RequestPolicy.getDefaultPolicy());
    }

    /**
     * 构建Netroid的异步Get类型下载对象
     * @param url 访问url的地址
     * @param handler 访问状态监听器
     * @param context 上下文
     * @param option 访问请求的配置信息
     * @return 当前的Get类型请求对象
     */
    private JsonObjectRequest httpGet(String url, final ResultHandler handler, final Context context, final RequestPolicy option) {
        JsonObjectRequest jsonObjectRequest = null;
        // When offline, no request is built: the handler gets onFinish and then onNetUnavailable,
        // and null is returned, so callers must allow for a null request.
        if (!NetUtil.isAvailable()) {
            handler.onFinish();
            handler.onNetUnavailable();
        } else {
            jsonObjectRequest = new JsonObjectRequest(url, null, new Listener<JSONObject>() {
                @Override
                public void onPreExecute() {
                    handler.onStart();
                }

                @Override
                public void onFinish() {
                    handler.onFinish();
                }

                @Override
                public void onRetry() {
                    super.onRetry();
                }

                @Override
                public void onSuccess(JSONObject response) {
                    // With dataOnly off the whole JSON text reaches onSuccess; with it on,
                    // parseResult unpacks the envelope and chooses the callback.
                    if (response != null) {
                        if (!option.isDataOnly())
                            handler.onSuccess(response.toString());
                        else
                            parseResult(response, handler, context);
                    } else {
                        // A null body counts as a failure, and its message is toasted only if the
                        // handler asks for toasts.
                        String msg = context.getString(R.string.content_is_null);
                        handler.onFailure(msg);
                        if (handler.toast())
                            UiUtil.toast(context, msg);
                    }
                }

                @Override
                public void onError(NetroidError error) {
                    // A timeout fires onTimeOut and then onFailure as well, so a handler that
                    // reacts to both sees two calls.
                    if (error instanceof TimeoutError) {
                        handler.onTimeOut();
                    }
                    handler.onFailure(error.getMessage());
                }

                @Override
                public void onCancel() {
                }
            });
            // Timeout and retry count come from the option; the backoff multiplier is fixed at
            // 1.0.
            DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(option.getOutTime(), option.getRetryTime(), 1.0f);
            jsonObjectRequest.setRetryPolicy(retryPolicy);
            // Caching is set only when the option asks for it, and the expiry time is counted in
            // minutes.
            if (option.isCache())
                jsonObjectRequest.setCacheExpireTime(TimeUnit.MINUTES, option.getExpireTime());
            if (option.isForceUpdate())
                jsonObjectRequest.setForceUpdate(true);
            // Adding the request hands it to the queue's worker threads; the listener above is
            // called later, and the returned object lets the caller hold or cancel the request.
            mRqueue.add(jsonObjectRequest);
        }

        return jsonObjectRequest;
    }

    /**
     * 创建Post类型的通信对象
     * @param url 待访问的URL地址
     * @param param 访问请求参数列表
     * @param handler 访问状态监听器
     * @param context 上下文
     * @param isThin 数据是否进行拆包
     * @return 当前的Post类型请求对象
     */
    public JsonObjectRequestByPostForm postViaForm(String url, Map<String, Object> param, final ResultHandler handler, final Context context, final boolean isThin) {
        JsonObjectRequestByPostForm jsonObjectRequestByPost = null;
        if (!NetUtil.isAvailable()) {
            // Unlike httpGet, the offline path here calls only onNetUnavailable, with no onFinish.
            handler.onNetUnavailable();
        } else {
            String requestURL = url;

            if(!requestURL.startsWith("http://") && !requestURL.startsWith("https://"))
                requestURL = Config.SERVER + url;

            // A null parameter map is replaced with an empty one, so the request always gets a map
            // to encode.
            if (param == null) param = new HashMap<>();

            jsonObjectRequestByPost = new JsonObjectRequestByPostForm(requestURL, param, new Listener<JSONObject>() {
                @Override
                public void onPreExecute() {
                    handler.onStart();
                }

                @Override
                public void onProgressChange(long fileSize, long downloadedSize) {
                    // Progress is forwarded in ResultHandler's order, downloaded size first and
                    // total size second.
                    handler.onProcess(downloadedSize, fileSize);
                }

                @Override
                public void onFinish() {
                    handler.onFinish();
                }

                @Override
                public void onSuccess(JSONObject response) {
                    if (response != null) {
                        if (!isThin)
                            handler.onSuccess(response.toString());
                        else
                            parseResult(response, handler, context);
                    } else {
                        String msg = context.getString(R.string.content_is_null);
                        handler.onFailure(msg);
                        if (handler.toast())
                            UiUtil.toast(context, msg);
                    }
                }

                @Override
                public void onError(NetroidError error) {
                    // Every error, a timeout included, goes only to onFailure.
                    handler.onFailure(error.getMessage());
                }
            });
            // Form posts always use the fixed POST policy.
            jsonObjectRequestByPost.setRetryPolicy(REQUEST_POLICY);
            mRqueue.add(jsonObjectRequestByPost);
        }

        return jsonObjectRequestByPost;
    }


    /**
     * 获取Post类型通信对象
     * @param url 请求的URL地址
     * @param param 参数通过JSON的格式
     * @param handler 访问状态监听器
     * @param context 上下文
     * @param isThin 数据是否进行拆包
     * @return 当前的Post类型请求对象
     */
    public JsonObjectRequestByPostJson httpPostViaJson(String url, com.alibaba.fastjson.JSONObject param, final ResultHandler handler, final Context context, final boolean isThin) {
        JsonObjectRequestByPostJson jsonObjectRequestByPost = null;
        if (!NetUtil.isAvailable()) {
            handler.onNetUnavailable();
        } else {
            // This method always prefixes Config.SERVER, so url must be a relative path here.
            String reqUrl = Config.SERVER + url;
            jsonObjectRequestByPost = new JsonObjectRequestByPostJson(reqUrl, param, new Listener<JSONObject>() {
                @Override
                public void onPreExecute() {
                    handler.onStart();
                }

                @Override
                public void onFinish() {
                    handler.onFinish();
                }

                @Override
                public void onSuccess(JSONObject response) {
                    if (response != null) {
                        if (!isThin) {
                            handler.onSuccess(response.toString());
                        } else {
                            parseResult(response, handler, context);
                        }
                    } else {
                        String msg = context.getString(R.string.content_is_null);
                        handler.onFailure(msg);
                        if (handler.toast())
                            UiUtil.toast(context, msg);
                    }
                }

                @Override
                public void onError(NetroidError error) {
                    // Here a timeout fires only onTimeOut, and every other error fires only
                    // onFailure, unlike httpGet, which fires both for a timeout.
                    if (error instanceof TimeoutError) {
                        handler.onTimeOut();
                    } else {
                        handler.onFailure(error.getMessage());
                    }
                }

                @Override
                public void onCancel() {
                }
            });
            jsonObjectRequestByPost.setRetryPolicy(REQUEST_POLICY);
            mRqueue.add(jsonObjectRequestByPost);

        }
        return jsonObjectRequestByPost;
    }

    /**
     * 发起一个POST请求
     *
     * @param apiPath 请求的接口proc
     * @param param   所需的参数
     * @param handler 数据返回处理器
     * @param context 上下文
     * @param isThin  是否解析json包体中的data（简化版）
     */
    public JsonObjectRequestByPost httpPost(final String apiPath, Map<String, String> param, ResultHandler handler, Context
            context, boolean isThin) {
        // The relative apiPath is joined to the server base. Setting the isThin flag as dataOnly
        // on the default policy makes the overload below call parseResult when it is true.
        String reqUrl = Config.SERVER + apiPath;
        return httpPost(reqUrl, param, handler, context, RequestPolicy.getDefaultPolicy().setDataOnly(isThin));
    }

    /**
     * Takes a full URL and uses it as given. Only the isDataOnly flag of options is read; the
     * retry policy is always REQUEST_POLICY.
     */
    public JsonObjectRequestByPost httpPost(String url, Map<String, String> param, final ResultHandler handler, final Context
            context, final RequestPolicy options) {
        JsonObjectRequestByPost jsonObjectRequestByPost = null;
        if (!NetUtil.isAvailable()) {
            handler.onNetUnavailable();
        } else {
            // A null map becomes an empty map, as in postViaForm.
            if (param == null) param = new HashMap<>();
            jsonObjectRequestByPost = new JsonObjectRequestByPost(url, param, new Listener<JSONObject>() {
                @Override
                public void onPreExecute() {
                    handler.onStart();
                }

                @Override
                public void onFinish() {
                    handler.onFinish();
                }

                @Override
                public void onSuccess(JSONObject response) {
                    if (response != null) {
                        if (!options.isDataOnly())
                            handler.onSuccess(response.toString());
                        else
                            parseResult(response, handler, context);
                    } else {
                        String msg = context.getString(R.string.content_is_null);
                        handler.onFailure(msg);
                        if (handler.toast())
                            UiUtil.toast(context, msg);
                    }
                }

                @Override
                public void onError(NetroidError error) {
                    // Errors, timeouts included, reach the handler only through onFailure.
                    handler.onFailure(error.getMessage());
                }

                @Override
                public void onCancel() {
                }
            });
            jsonObjectRequestByPost.setRetryPolicy(REQUEST_POLICY);
            mRqueue.add(jsonObjectRequestByPost);
        }

        return jsonObjectRequestByPost;
    }

    /**
     * 发起一个POST请求
     * @param apiPath 请求的接口proc
     * @param param   所需的参数
     * @param handler 数据返回处理器
     * @param context 上下文
     */
    public JsonObjectRequestByPost httpPost(final String apiPath, Map<String, String> param, final ResultHandler handler, final Context context) {
        // Defaults isThin to true, so the response envelope is always unpacked.
        return httpPost(apiPath, param, handler, context, true);
    }

    /**
     * 使用POST方法,类方式获取参数
     *
     * @param apiPath 请求的接口proc
     * @param param   所需的参数
     * @param handler 数据返回处理器
     * @param context 上下文
     */
    @Deprecated
    public JsonObjectRequestByPost httpPost(final String apiPath, Object param, final ResultHandler handler, final Context context) {

        // The bean is flattened by reflection into string pairs, and then the thin POST path sends
        // them.
        return httpPost(apiPath, toParamMapFromBean(param), handler, context, true);
    }


    /**
     * 获取再次访问的URL地址
     * @param action   接口名
     * @param optional 参数列表
     * @return 访问的请求URL
     */
    private String makeUrlWithToken(String action, String[] optional) {
        // Builds the request URL as Config.SERVER followed by action; for example, action
        // user/info gives the server base with user/info appended.
        StringBuilder sb = new StringBuilder();
        sb.append(Config.SERVER).append(action);
        return sb.toString();
    }

    /**
     * 解析服务器状态码和消息体
     * @param response 待解析的JSON格式数据
     * @param handler  结果处理器
     * @param context  上下文
     */
    private static void parseResult(JSONObject response, ResultHandler handler, Context context) {
        // Expects an envelope with succ, data, msg and statusCode. When succ is true, data is read
        // with getString, so a nested object or array arrives at onSuccess as JSON text.
        try {
            if (response.getBoolean(JSON_NODE_SUCC_DATA)) {
                String resData = response.getString(JSON_NODE_RESULT_DATA);
                handler.onSuccess(resData);
            } else {
                String msg = response.getString(JSON_NODE_ERROR_DATA);
                // statusCode is read only on the failure path; if it is missing, the JSONException
                // branch runs, and the handler gets the parse-error text instead of msg.
                int respCode = response.getInt(JSON_NODE_RESP_CODE);
                // For example, succ false with statusCode -1 calls onFullLoad(msg), while
                // statusCode 500 calls onFailure(msg); in both cases msg is toasted if the handler
                // wants toasts.
                if (CODE_RESPON_LOAD_ALL == respCode) {
                    handler.onFullLoad(msg);
                } else {
                    handler.onFailure(msg);
                }
                if (handler.toast())
                    UiUtil.toast(context, msg);
            }
        } catch (JSONException e) {
            // A missing key or a wrong type in any node leads here, and the handler receives the
            // localized parse-error message rather than server text.
            String msg = context.getString(R.string.json_parse_ex);
            handler.onFailure(msg);
            if (handler.toast())
                UiUtil.toast(context, msg);
        }
    }

    /**
     * 将Bean对象转化为Map类型
     * @param obj 待转化的Bean对象
     * @return 将Bean的成员对象转化为Map类型的对象
     */
    private Map<String, String> toParamMapFromBean(Object obj) {

        Map<String, String> params = new HashMap<String, String>();
        try {
            // getDeclaredFields returns only the fields of the bean's own class, not inherited
            // ones, and setAccessible lets private fields be read too.
            Field[] declaredFields = obj.getClass().getDeclaredFields();
            for (Field field : declaredFields) {
                field.setAccessible(true);
                // serialVersionUID is skipped so that it is not sent as a request parameter.
                if (!field.getName().equals("serialVersionUID")) {
                    params.put(field.getName(), getFieldValue(field, obj));
                }
            }
            // On a reflection exception the loop stops, and the map built so far is returned.
            return params;
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return params;
    }

    /**
     * 得到Bean类成员的值
     * @param field Bean成员对象
     * @param obj Bean对象
     * @return 返回得到结果
     */
    private static String getFieldValue(Field field, Object obj) {
        try {
            Object object = field.get(obj);
            // Each value is sent in its toString() form. A null value, or a field that cannot be
            // read, is sent as an empty string instead.
            return object == null ? "" : object.toString();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取请求的队列
     *
     * @return HttpConnection封装后的请求队列
     */
    public RequestQueue getQueue() {
        // Exposes the shared queue so that callers can add their own requests or cancel queued
        // ones.
        return mRqueue;
    }

    @Deprecated
    public JsonObjectRequest get(String url, ResultHandler handler, Context context) {
        // Sends the URL as given, with no server prefix, using the default policy.
        return httpGet(url, handler, context, RequestPolicy.getDefaultPolicy());
    }

    @Deprecated
    public JsonObjectRequest get(String url, ResultHandler handler, Context context, RequestPolicy option) {
        // Sends the URL as given, with the caller's policy.
        return httpGet(url, handler, context, option);
    }
}
