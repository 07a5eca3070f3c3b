/*
 * Lists, opens and deletes files in one app storage folder for the local file view. loadFiles
 * scans the folder for a single suffix, sorts the matches newest first and collects them into a
 * shared list. That list is cleared when each load starts and handed to the view on completion or
 * error. deleteFiles deletes each file and reports only those whose deletion succeeded. The view
 * may be null when results arrive, so the callbacks check it first.
 */
package cn.renrimex.fisheye.file.local;

import cn.renrimex.fisheye.base.BasePresenter;
import cn.renrimex.fisheye.data.bean.LocalFile;
import cn.renrimex.fisheye.data.remote.RxSchedulers;
import cn.renrimex.fisheye.logging.Logger;
import cn.renrimex.fisheye.logging.StorageUtils;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class LocalFilePresenterImpl extends BasePresenter<LocalFileContract.LocalFileView> implements LocalFileContract.LocalFilePresenter {
    private static final String TAG = LocalFilePresenterImpl.class.getSimpleName();

    /**
     * 1 selects ".jpg" files and other values ".avi"; openFile maps 0 to record type 1 and any
     * other value to 2.
     */
    private int fileType;

    private String dirName;

    /**
     * The same list object is given to view.showFiles on every load and cleared when the next load
     * starts.
     */
    private List<LocalFile> files;

    public LocalFilePresenterImpl(LocalFileContract.LocalFileView view, int fileType, String dirName) {
        super(view);
        this.fileType = fileType;
        this.dirName = dirName;
        files = new ArrayList<>();
    }

    @Override
    public void openFile(LocalFile localFile) {
        String filePath = localFile.getFile().getAbsolutePath();
        // For example fileType 0 sends type 1, and fileType 1 sends type 2.
        int type = fileType == 0 ? 1 : 2;
        view.openRecord(localFile.getFile().getName(), filePath, type);
    }

    @Override
    public void deleteFiles(final List<LocalFile> delFiles) {
        Logger.logInfo(TAG, "delFiles: " + delFiles.size());
        // Emits the caller's list once. The delete loop removes failed entries from that same
        // list, so with 3 selected files and 1 failing delete, onNext receives the 2 that went.
        Flowable.just(delFiles)
                .doOnNext(new Consumer<List<LocalFile>>() {
                    @Override
                    public void accept(List<LocalFile> files) throws Exception {
                        // keep only the files that were actually deleted
                        Iterator<LocalFile> iterator = files.iterator();
                        while (iterator.hasNext()) {
                            if (!iterator.next().getFile().delete())
                                iterator.remove();
                        }
                    }
                })
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Subscriber() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        Logger.logInfo(TAG, "onSubscribe: ");
                        // Requests everything and starts the loading indicator before any item can
                        // arrive.
                        s.request(Integer.MAX_VALUE);
                        showLoading();
                    }

                    @Override
                    public void onNext(Object o) {
                        Logger.logInfo(TAG, "onNext: ");
                        if (view != null) {
                            // A raw Subscriber receives the item as Object, so it is cast back to
                            // the list type.
                            view.removeFiles((List<LocalFile>) o);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.logInfo(TAG, "onError: ");
                        // On failure nothing is removed from the view; only the loading indicator
                        // is hidden.
                        hideLoading();
                    }

                    @Override
                    public void onComplete() {
                        Logger.logInfo(TAG, "onComplete: ");
                        hideLoading();
                    }
                });
    }

    @Override
    public void loadFiles() {
        // The folder path is storage directory plus dirName, the same string the fragment
        // displays.
        Flowable.just(new File(StorageUtils.getAppStorageDirectory() + dirName))
                .flatMap(new Function<File, Publisher<File>>() {
                    @Override
                    public Publisher<File> apply(File file) throws Exception {
                        // A path that is a plain file is emitted alone, without the suffix check.
                        if (file.isFile()) {
                            return Flowable.just(file);
                        } else {
                            // The suffix match is case sensitive, e.g. "A.JPG" is not listed.
                            final String suffix = fileType == 1 ? ".jpg" : ".avi";
                            File[] files = file.listFiles(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String name) {
                                    return name.endsWith(suffix);
                                }
                            });
                            // newest first
                            Arrays.sort(files, new Comparator<File>() {
                                @Override
                                public int compare(File o1, File o2) {
                                    // Later lastModified comes first, e.g. 200 sorts before 100.
                                    return Long.compare(o2.lastModified(), o1.lastModified());
                                }
                            });
                            return Flowable.fromArray(files);
                        }
                    }
                })
                .filter(new Predicate<File>() {
                    @Override
                    public boolean test(File file) throws Exception {
                        return file.isFile();
                    }
                })
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Subscriber() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        s.request(Integer.MAX_VALUE);
                        // Cleared as the stream starts, so each load rebuilds the list from
                        // scratch.
                        files.clear();
                    }

                    @Override
                    public void onNext(Object o) {
                        // Items arrive in the sorted order, newest first.
                        files.add(new LocalFile((File) o));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the view still receives whatever was collected before the
                        // failure, and the spinner is stopped.
                        if (view != null) {
                            view.showFiles(files);
                            view.onLoadFinished();
                        }
                    }

                    @Override
                    public void onComplete() {
                        // showFiles runs before onLoadFinished, so on the first load the adapter
                        // exists by the time its load state is reset.
                        if (view != null) {
                            view.showFiles(files);
                            view.onLoadFinished();
                        }
                    }
                });
    }
}
