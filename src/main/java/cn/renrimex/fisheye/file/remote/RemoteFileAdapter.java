/*
 * Adapts a remote file group to square grid cells whose thumbnails are fetched from the device
 * over HTTP. The constructor fixes the cell width once, from the screen width and the shared
 * column count, and picks a photo or video placeholder. Every holder it creates is sized with that
 * width. On bind, the holder builds a thumbnail URL from the device base URL, the group's parent
 * path and the file name, loads it with Glide, and then sets the corner icon and the dimming
 * according to the file type and whether the item is selected.
 */
package cn.renrimex.fisheye.file.remote;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.renrimex.fisheye.data.remote.http.RemoteApi;
import cn.renrimex.fisheye.data.bean.RemoteFile;
import cn.renrimex.fisheye.data.bean.RemoteFileGroup;
import cn.renrimex.fisheye.file.AbstractFileAdapter;
import cn.renrimex.fisheye.lsx.R;
import cn.renrimex.fisheye.logging.ScreenUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class RemoteFileAdapter extends AbstractFileAdapter<RemoteFile, RemoteFileAdapter.RemoteFileItemViewHolder> {
    private Fragment fragment;

    private Drawable placeholder;

    private int itemWidth;

    private int fileType;

    private String parentPath;

    public RemoteFileAdapter(Fragment fragment, RemoteFileGroup fileGroup, int fileType) {
        super(fragment.getActivity(), fileGroup.getFileList(), true);
        this.fragment = fragment;
        this.fileType = fileType;
        parentPath = fileGroup.getParentPath();
        float itemMarginLeftAndRight = fragment.getResources().getDimension(R.dimen.file_item_margin_left_and_right);
        // Screen width divided by the column count, minus the margin on both sides. For example,
        // 1080 px over 3 columns with an 8 px margin gives 360 − 16 = 344. The width is computed
        // only here, so cells keep it until a new adapter is built.
        itemWidth = (int) (ScreenUtils.getScreenWidth(fragment.getActivity()) / spanCount - itemMarginLeftAndRight * 2.0F);
        // fileType 1 picks the photo placeholder, and any other value picks the video one.
        placeholder = ContextCompat.getDrawable(fragment.getActivity(),
                fileType == 1 ? R.drawable.file_placeholder_photo : R.drawable.file_placeholder_video);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(Context context, ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_file, parent, false);
        return new RemoteFileItemViewHolder(itemView, itemWidth, placeholder);
    }

    @Override
    protected void bindItem(RemoteFileItemViewHolder holder, int position, RemoteFile fileItem) {
        holder.bind(fragment, fileItem, parentPath, fileType);
    }

    /**
     * Holds one grid cell; ButterKnife fills the four annotated views in the constructor, before
     * they are resized.
     */
    static class RemoteFileItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_file_name)
        TextView tvFileName;
        @BindView(R.id.iv_litimg)
        ImageView ivLitimg;
        @BindView(R.id.iv_icon)
        ImageView ivIconPlay;
        @BindView(R.id.group_thumb)
        RelativeLayout groupThumb;

        private Drawable placeholder;

        RemoteFileItemViewHolder(View itemView, int itemWidth, Drawable placeholder) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.placeholder = placeholder;
            // The thumbnail area is a square of itemWidth, and the corner icon is a third of that,
            // e.g. 344 → 114.
            groupThumb.getLayoutParams().width = itemWidth;
            groupThumb.getLayoutParams().height = itemWidth;
            ivIconPlay.getLayoutParams().width = itemWidth / 3;
            ivIconPlay.getLayoutParams().height = itemWidth / 3;
        }

        void bind(Fragment fragment, RemoteFile fileItem, String parentPath, int fileType) {
            tvFileName.setText(fileItem.getFileName());
            // Each ".avi" in the name becomes ".jpg", so a video "a.avi" under parent path "/DCIM"
            // loads base URL + "/DCIM/a.jpg". Other names are used unchanged, so a photo loads the
            // file itself.
            String thumbUrl = String.format(
                    "%s%s/%s",
                    RemoteApi.deviceUrl(),
                    parentPath,
                    fileItem.getFileName().replace(".avi", ".jpg")
            );
            ivIconPlay.setVisibility(View.GONE);
            // Skips Glide's memory cache and keeps only the transformed result in the disk cache.
            // dontAnimate stops the fade when a recycled cell swaps images.
            Glide.with(fragment).load(thumbUrl).centerCrop().placeholder(placeholder).skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT).dontAnimate().into(ivLitimg);
            // fileType 0 (video) shows the play icon. The selection check below can then replace
            // it with the check icon.
            if (fileType == 0) {
                ivIconPlay.setImageResource(R.drawable.file_item_video_play);
                ivIconPlay.setVisibility(View.VISIBLE);
            } else {
                ivIconPlay.setVisibility(View.GONE);
            }
            if (fileItem.isSelected()) {
                // 被选中的文件需要变暗显示
                ivIconPlay.setImageResource(R.drawable.file_check);
                ivIconPlay.setVisibility(View.VISIBLE);
                // A translucent black layer drawn over the image darkens selected cells. The
                // filter is cleared in the other branch because holders are reused for other
                // files.
                ivLitimg.setColorFilter(0x88000000, PorterDuff.Mode.SRC_ATOP);
            } else {
                ivLitimg.clearColorFilter();
            }
        }
    }
}
