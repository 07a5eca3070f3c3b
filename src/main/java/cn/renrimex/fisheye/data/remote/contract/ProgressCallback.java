/*
 * Progress hooks a view receives: start, one message resource per step, completion.
 */
package cn.renrimex.fisheye.data.remote.contract;

public interface ProgressCallback {
    void onStart();

    void onProgress(int messageResId);

    void onComplete();
}
