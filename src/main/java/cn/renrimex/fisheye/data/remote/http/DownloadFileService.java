/*
 * Retrofit endpoint that streams a device file by path, with a RANGE header so a download can ask
 * for only part of the file.
 */
package cn.renrimex.fisheye.data.remote.http;

import io.reactivex.Flowable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

public interface DownloadFileService {

    @Streaming
    @GET("{filePath}")
    Flowable<ResponseBody> downloadRemoteFile(@Path("filePath") String filePath, @Header("RANGE") String range);

}
