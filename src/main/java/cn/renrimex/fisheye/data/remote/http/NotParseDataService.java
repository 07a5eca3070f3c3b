/*
 * Retrofit endpoints whose replies are not parsed as JSON: the privilege reply arrives as a raw
 * string, and recorded files stream as response bodies instead of being buffered.
 */
package cn.renrimex.fisheye.data.remote.http;

import io.reactivex.Flowable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

public interface NotParseDataService {

    @GET("server.command?command=get_privilege")
    Flowable<String> getPrivilege();

    @Streaming
    @GET("sdcard/records/{fileName}")
    Flowable<ResponseBody> readRemoteFile(@Path("fileName") String fileName);

    @Streaming
    @GET("{filePath}/{fileName}")
    Flowable<ResponseBody> downloadRemoteFile(@Path("filePath") String filePath, @Path("fileName") String fileName);

}
