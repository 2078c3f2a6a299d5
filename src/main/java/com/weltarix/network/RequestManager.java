/*
 * Holds the process-wide network state (base URLs, bearer token, app version) in static fields and
 * builds Retrofit command objects from request interfaces. Missing URL or token values are
 * reloaded from the first stored UserInfo row before a command is built. In AuthHeader mode an
 * interceptor reads the current token each time a request is sent. A cached command such as the
 * cartable one therefore picks up a token set later by setLoginData, though it keeps the base URL
 * it was built with. isTokenValid runs the server's token check on a worker thread and waits for
 * the answer.
 */
package com.weltarix.network;

import com.weltarix.App;
import com.weltarix.db.UserInfo;
import com.weltarix.network.cartable.CartableRequests;
import com.weltarix.network.general.GeneralRequests;
import com.weltarix.network.login.LoginData;
import com.weltarix.network.security.AccessRightHandler;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.logging.HttpLoggingInterceptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

/**
 * Static helper class to handle/generate Server Commands
 */
public final class RequestManager {
    
    // host addresses
    private static String baseUrl = null;
    /**
     * Loaded from UserInfo by resetData; only stored and returned here.
     */
    private static String publishBaseUrl = null;
    /**
     * Sent as the app_version header; 0 until setVersion is called.
     */
    private static int version;
    
    //defaults authorization header
    private static String access_token = null;
    
    //cartable Request
    private static CartableRequests cartableRequestsInstance = null;
    
    /**
     * Set by setLoginData; this class only checks it for null before reloading the token.
     */
    private static LoginData loginData;
    
    /**
     * Null until initAccessRightHandler first runs.
     */
    private static AccessRightHandler accessRightHandler;
    
    protected RequestManager() {
    }
    
    /**
     * The first call creates the handler; later calls keep it and run initUrls again.
     */
    public static void initAccessRightHandler() {
        if (accessRightHandler == null)
            accessRightHandler = new AccessRightHandler();
        else
            accessRightHandler.initUrls();
    }
    
    /**
     * Input interface class that must generate class with its commands, this method generate the class
     * from specific interface.
     *
     * @param interfaceCommand Interface to generate class from that.
     * @param mode             Mode Of Command Creation (Normal mod doesnt Include Authentication Header in request and AuthHeader
     *                         mod set Authentication Header in request, the header is the Bearer access token...)
     * @param <T>              Interface that wanna generate from.
     * @return Instance of Commands.
     */
    @SuppressWarnings("all")
    public static <T> T generateCommand(Class<T> interfaceCommand, RequestMode mode) {
        
        Retrofit.Builder builder = new Retrofit.Builder();
        final OkHttpClient httpClient = new OkHttpClient();
        
        // Reloads URLs and token from the database when either is missing; with no stored row
        // nothing changes.
        if (baseUrl == null || access_token == null || access_token.isEmpty())
            resetData();
        builder.baseUrl(baseUrl);
        
        if (mode == RequestMode.AuthHeader) {
            // Add a Headers to Client
            if (loginData == null || access_token == null || access_token.isEmpty())
                resetLoginData();
            
            // The token and version are read when each request is sent, not when the command is
            // built; header() replaces any header of the same name.
            httpClient.interceptors().add(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request original = chain.request();
                    
                    // Request customization: add request headers
                    Request request = original.newBuilder()
                            .header("Authorization", "Bearer " + access_token)
                            .header("app_version", String.valueOf(version))
                            .method(original.method(), original.body())
                            .build();
                    return chain.proceed(request);
                }
            });
            
            //http logging (request lines only, so the bearer token stays out of the log):
            HttpLoggingInterceptor log = new HttpLoggingInterceptor();
            log.setLevel(HttpLoggingInterceptor.Level.BASIC);
            httpClient.interceptors().add(log);
            
            // Only AuthHeader mode installs this client. Normal mode keeps Retrofit's default
            // client, with no auth or version header.
            builder.client(httpClient);
        }
        
        builder.addConverterFactory(GsonConverterFactory.create());
        Retrofit retrofit = builder.build();
        // Returns a proxy whose methods build Call objects for the annotated endpoints.
        return retrofit.create(interfaceCommand);
    }
    
    public static boolean isTokenValid() {
        
        // A one-element array lets the anonymous Runnable write the result back; it stays false on
        // any exception, including one thrown while building the command.
        final boolean[] toRet = new boolean[1];
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                
                try {
                    // execute runs the call synchronously on this worker thread.
                    retrofit.Response<Object> result = RequestManager.generateCommand(GeneralRequests.class, RequestMode.AuthHeader).checkToken().execute();
                    // isSuccess is true only for a 2xx status.
                    toRet[0] = result.isSuccess();
                    System.out.println(">>>> RequestManager.run " + result.message() + " >>>> " + toRet[0]);
                } catch (IOException e) {
                    System.out.println(">>>> RequestManager.run in catch : " + e.getMessage());
                    e.printStackTrace();

                } catch (Exception e) {
                    System.out.println("RequestManager.run in catch : " + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
        try {
            t.start();
            // The caller blocks here until the check finishes, so the method can return a plain
            // boolean.
            t.join();
        } catch (Exception e) {
            e.printStackTrace();
            // An interrupted wait reports the token as invalid.
            return false;
        }
        return toRet[0];
    }
    
    public static CartableRequests getCartableRequestsInstance() {
        // Built once on first use and reused afterwards.
        if (cartableRequestsInstance == null)
            cartableRequestsInstance = RequestManager.generateCommand(CartableRequests.class, RequestManager.RequestMode.AuthHeader);
        return cartableRequestsInstance;
    }
    
    /**
     * Reloads only the token; throws NullPointerException when no user row exists.
     */
    private static void resetLoginData() {
        UserInfo lastLoginData = getUserInfo();
        access_token = lastLoginData.getAccess_token();
    }
    
    /**
     * Restores both base URLs and the token from the stored user. An empty table is ignored and
     * leaves the fields unchanged.
     */
    private static void resetData() {
        try {
            UserInfo lastLoginData = getUserInfo();
            
            setBaseUrl(lastLoginData.getBase_url());
            setPublishBaseUrl(lastLoginData.getPublish_base_url());
            access_token = lastLoginData.getAccess_token();
        } catch (NullPointerException e) {
            //ignore, maybe there is no Data on database yet...
        }
    }
    
    private static UserInfo getUserInfo() throws NullPointerException {
        // Fetches only the first row. An empty table is reported by throwing NullPointerException,
        // which the callers treat as "no data".
        List<UserInfo> list = App.getNewDaoSession().getUserInfoDao().queryBuilder().limit(1).list();
        if (list.size() > 0) {
            return list.get(0);
        }
        throw new NullPointerException("Cannot Reset User info data ! user info is null");
    }
    
    /**
     * Reads the whole error body into a string using the platform default charset; a missing body
     * or a read error returns null.
     */
    public static String getPureErrorMessage(retrofit.Response response) {
        try {
            ResponseBody errorBody = response.errorBody();
            byte[] bytes = streamToBytes(errorBody.byteStream());
            return new String(bytes);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Copies the stream in 1024-byte chunks until read returns -1; a null stream yields an empty
     * array.
     */
    private static byte[] streamToBytes(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        if (input != null) {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        }
        return output.toByteArray();
    }
    
    /**
     * loginData must not be null. Its token replaces the current one, and AuthHeader commands that
     * are already built send it on their next request.
     */
    public static void setLoginData(LoginData loginData) {
        RequestManager.loginData = loginData;
        access_token = loginData.getAccess_token();
    }
    
    public static void setBaseUrl(String baseUrl) {
        RequestManager.baseUrl = baseUrl;
    }
    
    public static String getPublishBaseUrl() {
        return publishBaseUrl;
    }
    
    public static void setPublishBaseUrl(String publishBaseUrl) {
        RequestManager.publishBaseUrl = publishBaseUrl;
    }
    
    /**
     * Tries one reload from the database before answering.
     */
    public static boolean hasToken() {
        if (access_token == null || access_token.isEmpty())
            resetData();
        return access_token != null && !access_token.isEmpty();
    }
    
    public static String getAccess_token() {
        return access_token;
    }
    
    public static String getBaseUrl() {
        return baseUrl;
    }
    
    public static AccessRightHandler getAccessRightHandler() {
        return accessRightHandler;
    }
    
    public static void setVersion(int version) {
        RequestManager.version = version;
    }
    
    /**
     * Normal builds commands without the auth and version headers; AuthHeader adds them.
     */
    public enum RequestMode {
        Normal, AuthHeader
    }

}
