/*
 * Retrofit declarations of the device's command interface, where every call is a GET on
 * server.command with the command name in the URL, most with fixed user and pwd parameters, and
 * the variable parts added as query parameters. Each reply is parsed from JSON into ResponseBean,
 * typed with its payload where the command returns data and left raw where only the status
 * matters. RemoteApi wraps several of these calls and adds response checking.
 */
package cn.renrimex.fisheye.data.remote.http;

import io.reactivex.Flowable;

import cn.renrimex.fisheye.data.bean.CameraParams;
import cn.renrimex.fisheye.data.bean.FormatPercent;
import cn.renrimex.fisheye.data.bean.Reboot;
import cn.renrimex.fisheye.data.bean.RemoteDelete;
import cn.renrimex.fisheye.data.bean.RemoteDirGroup;
import cn.renrimex.fisheye.data.bean.RemoteFileGroup;
import cn.renrimex.fisheye.data.bean.ResponseBean;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ParamsService {

    /**
     * Unlike most commands this one sends no user or pwd, only the authcode passed in.
     */
    @GET("server.command?command=release_privilege")
    Flowable<ResponseBean> releasePrivilege(@Query("authcode") String auth);

    @GET("server.command?command=get_params&user=admin&pwd=admin")
    Flowable<ResponseBean<CameraParams>> getParams();

    /**
     * Each map entry becomes one extra query parameter after the fixed ones; Retrofit rejects a
     * null key or value in the map with an exception.
     */
    @GET("server.command?command=set_params&user=admin&pwd=admin")
    Flowable<ResponseBean<Reboot>> setParams(@QueryMap Map<String, String> params);

    /**
     * 获取根目录
     */
    @GET("server.command?command=get_dir_list&user=admin&pwd=")
    Flowable<ResponseBean<RemoteDirGroup>> getDirs();

    /**
     * 删除目录
     */
    @GET("/server.command?command=del_record&user=admin&pwd=admin")
    Flowable<ResponseBean> delRecordDir(@Query("dirname") String dirName);

    /**
     * Shares the del_record command with delRecordDir and differs only in sending filename instead
     * of dirname; the RemoteDelete reply carries the absolute file name that FileListPresenter
     * matches against.
     */
    @GET("/server.command?command=del_record&user=admin&pwd=admin")
    Flowable<ResponseBean<RemoteDelete>> delRecordFile(@Query("filename") String file);

    /**
     * 查询当前模组存储信息
     */
    @GET("server.command?command=check_storage&user=admin&pwd=")
    Flowable<ResponseBean> checkStorage();

    /**
     * 获取文件目录下的文件列表
     */
    @GET("/server.command?command=get_file_list&user=admin&pwd=")
    Flowable<ResponseBean<RemoteFileGroup>> getFiles(@Query("dirname") String dirName,
                                                     @Query("filenum") int pageSize,
                                                     @Query("reverse") int reverse);

    /**
     * A leading slash makes Retrofit resolve this path from the host root rather than the base
     * URL's path, which matters only if deviceUrl carries a path.
     */
    @GET("/server.command?command=get_file_list&user=admin&pwd=")
    Flowable<ResponseBean<RemoteFileGroup>> getFiles(@Query("dirname") String dirName,
                                                     @Query("startfile") String current,
                                                     @Query("filenum") int pageSize,
                                                     @Query("filetype") int fileType,
                                                     @Query("reverse") int reverse);

    /**
     * 设置当前状态的上下左右镜像
     */
    @GET("server.command?command=set_flip_mirror")
    Flowable<ResponseBean> setFlipOrMirror(@Query("value") int value, @Query("authcode") String auth);

    /**
     * 开始录制
     */
    @GET("server.command?command=start_record&user=admin&pwd=")
    Flowable<ResponseBean> startRecord(@Query("chnid") int channel);

    /**
     * 停止录制
     */
    @GET("server.command?command=stop_record&user=admin&pwd=&")
    Flowable<ResponseBean> stopRecord(@Query("chnid") int channel);

    /**
     * 设置时间同步
     */
    @GET("server.command?command=set_daytime")
    Flowable<ResponseBean> setDate(@Query("tz") String zone, @Query("date") String date);

    @GET("server.command?command=get_format_percent&user=admin&pwd=admin")
    Flowable<ResponseBean<FormatPercent>> queryFormatPercent();
}
