/*
 * Builds the HTTP clients for the camera once and exposes its commands as Flowables. The
 * constructor reads deviceUrl and creates two Retrofit instances with the same client settings:
 * one with a scalars converter for raw replies, one with Gson for JSON. Each public method
 * forwards to a service call and composes an error stage, so callers receive either the checked
 * ResponseBean or just its unwrapped payload. Callers still choose threads themselves, as the
 * presenters do with RxSchedulers.
 */
package cn.renrimex.fisheye.data.remote.http;

import io.reactivex.Flowable;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import cn.renrimex.fisheye.data.bean.CameraParams;
import cn.renrimex.fisheye.data.bean.FormatPercent;
import cn.renrimex.fisheye.data.bean.Reboot;
import cn.renrimex.fisheye.data.bean.RemoteDelete;
import cn.renrimex.fisheye.data.bean.RemoteFileGroup;
import cn.renrimex.fisheye.data.bean.ResponseBean;
import cn.renrimex.fisheye.data.remote.error.ThrowableToFlowableMapper;
import cn.renrimex.fisheye.data.remote.error.ResponseTransformers;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Single entry point for HTTP calls to the device at deviceUrl().
 */
public class RemoteApi {

    /**
     * Created lazily by getInstance; the base URL is fixed when it is built, so changing
     * fisheye.device afterwards does not affect it.
     */
    private static RemoteApi instance = null;

    /**
     * The device's address, from the system property "fisheye.device"; the camera's own LAN
     * address when it is unset.
     */
    public static String deviceUrl() {
        // Retrofit requires the base URL to end with a slash, so a value set in the property must
        // keep the trailing slash or construction throws.
        return System.getProperty("fisheye.device", "http://192.168.100.1:80/");
    }

    /** Host part of deviceUrl, for the reachability ping. */
    public static String deviceHost() {
        // HttpUrl.get throws IllegalArgumentException when the property holds no valid http or
        // https URL.
        return HttpUrl.get(deviceUrl()).host();
    }
    /**
     * Gson-backed service for the JSON commands.
     */
    private ParamsService paramsService;
    /**
     * Scalars-backed service for raw string and streamed replies.
     */
    private NotParseDataService notParseDataService;


    private RemoteApi() {
        // Four-second limits on connect, read and write; OkHttp retries a failed connection on its
        // own.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .connectTimeout(4L, TimeUnit.SECONDS)
                .readTimeout(4L, TimeUnit.SECONDS)
                .writeTimeout(4L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                ;

        // httpClient.build() is called once per Retrofit, giving two separate OkHttp clients with
        // the same settings.
        Retrofit dataRetrofit = new Retrofit.Builder()
                .client(httpClient.build())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(deviceUrl())
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(deviceUrl())
                .build();

        paramsService = retrofit.create(ParamsService.class);
        notParseDataService = dataRetrofit.create(NotParseDataService.class);
    }

    public static RemoteApi getInstance() {
        // Double-checked creation: the lock is taken only while no instance exists yet.
        if (null == instance) {
            synchronized (RemoteApi.class) {
                if (null == instance) {
                    instance = new RemoteApi();
                }
            }
        }
        return instance;
    }

    public Flowable<ResponseBean> startRecord(int channel) {
        return paramsService.startRecord(channel)
                .compose(ResponseTransformers.checkResponseCode());
    }

    /**
     * Streamed bodies skip the response-code check; failures pass through
     * ThrowableToFlowableMapper instead.
     */
    public Flowable<ResponseBody> readRemoteFile(String file) {
        return notParseDataService.readRemoteFile(file)
                .onErrorResumeNext(new ThrowableToFlowableMapper());
    }

    public Flowable<ResponseBean> setDate(String zone, String date) {
        return paramsService.setDate(zone, date).compose(ResponseTransformers.checkResponseCode());
    }

    /**
     * Emits only the RemoteFileGroup payload; current may be null, in which case Retrofit sends no
     * startfile parameter.
     */
    public Flowable<RemoteFileGroup> getFiles(String dir, String current, int pageSize, int fileType, int reverse) {
        return paramsService.getFiles(dir, current, pageSize, fileType, reverse)
                .compose(ResponseTransformers.unwrapResponseData());
    }

    public Flowable<Reboot> setParams(Map<String, String> params) {
        return paramsService.setParams(params).compose(ResponseTransformers.unwrapResponseData());
    }

    public Flowable<CameraParams> getParams() {
        return paramsService.getParams().compose(ResponseTransformers.unwrapResponseData());
    }

    public Flowable<ResponseBean> stopRecord(int channel) {
        return paramsService.stopRecord(channel).compose(ResponseTransformers.checkResponseCode());
    }

    public Flowable<RemoteDelete> delRecordFile(String file) {
        return paramsService.delRecordFile(file).compose(ResponseTransformers.unwrapResponseData());
    }

    public Flowable<FormatPercent> queryFormatPercent() {
        return paramsService.queryFormatPercent().compose(ResponseTransformers.unwrapResponseData());
    }
}
