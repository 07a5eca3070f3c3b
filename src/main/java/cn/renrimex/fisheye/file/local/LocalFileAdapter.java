/*
 * Grid adapter for local photo or video files. It computes one square thumbnail size from the
 * screen width and the static column count at construction. Each row's view holder loads the
 * file's image with Glide, shows a play icon for type 0, and marks selected files with a check
 * icon and a dark tint. The base adapter holds the list and selection, while this class supplies
 * row creation and binding.
 */
package cn.renrimex.fisheye.file.local;

import android.content.Context;
import android.content.res.Resources;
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

import cn.renrimex.fisheye.data.bean.LocalFile;
import cn.renrimex.fisheye.file.AbstractFileAdapter;
import cn.renrimex.fisheye.lsx.R;
import cn.renrimex.fisheye.logging.ScreenUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class LocalFileAdapter extends AbstractFileAdapter<LocalFile, LocalFileAdapter.LocalFileItemViewHolder> {

    /**
     * Passed to each holder on bind; 1 picks the photo placeholder, other values the video one,
     * and 0 shows the play overlay.
     */
    private int fileType;

    /**
     * Used as the Glide owner so image requests follow this fragment's lifecycle.
     */
    private Fragment fragment;

    /**
     * Side length in pixels of every square thumbnail, fixed once here.
     */
    private int thumbWidth;

    private Drawable placeholder;

    public LocalFileAdapter(Fragment fragment, List<LocalFile> files, int fileType) {
        super(fragment.getActivity(), files, false);
        this.fragment = fragment;
        this.fileType = fileType;
        Resources resources = fragment.getResources();
        float margin = resources.getDimension(R.dimen.file_item_margin_left_and_right);
        // Screen width split by the current spanCount minus both side margins, e.g. 1080 px over 3
        // columns with a 10 px margin gives 360 - 20 = 340.
        this.thumbWidth = (int) (ScreenUtils.getScreenWidth(fragment.getActivity()) / spanCount - margin * 2);
        this.placeholder = ContextCompat.getDrawable(
            fragment.getActivity(),
            fileType == 1 ? R.drawable.file_placeholder_photo : R.drawable.file_placeholder_video);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(Context context, ViewGroup parent, int viewType) {
        // Inflated with the parent but not attached, so the RecyclerView gets correct layout
        // params and does the attaching itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_file, parent, false);
        return new LocalFileItemViewHolder(view, thumbWidth, placeholder);
    }

    @Override
    protected void bindItem(LocalFileItemViewHolder holder, int position, LocalFile file) {
        // All per-row work is in the holder, which needs the fragment for Glide.
        holder.loadThumbnail(fragment, file, fileType);
    }

    /**
     * Row holder that sizes its views once when created and refreshes all visible state on every
     * bind, since rows are recycled.
     */
    static class LocalFileItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_file_name)
        TextView tvFileName;

        @BindView(R.id.iv_litimg)
        ImageView ivLitimg;

        @BindView(R.id.iv_icon)
        ImageView ivIconPlay;

        @BindView(R.id.group_thumb)
        RelativeLayout groupThumb;

        /**
         * One drawable instance shared by every holder of this adapter.
         */
        private Drawable placeholder;

        LocalFileItemViewHolder(View itemView, int thumbWidth, Drawable placeholder) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.placeholder = placeholder;
            // fix the width and height of the file item.
            groupThumb.getLayoutParams().width = thumbWidth;
            groupThumb.getLayoutParams().height = thumbWidth;
            // The play/check icon is a third of the thumbnail side, e.g. 340 / 3 = 113 px.
            ivIconPlay.getLayoutParams().width = thumbWidth / 3;
            ivIconPlay.getLayoutParams().height = thumbWidth / 3;
        }

        void loadThumbnail(Fragment fragment, LocalFile file, int fileType) {
            tvFileName.setText(file.getFile().getName());

            // Decoded results are cached on disk but never kept in the memory cache, and
            // dontAnimate makes a recycled row swap straight to the new image with the placeholder
            // shown meanwhile.
            Glide.with(fragment)
                .load(file.getFile())
                .centerCrop()
                .placeholder(placeholder)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .dontAnimate()
                .into(ivLitimg);

            // Visibility is set in both branches because a recycled holder may still carry the
            // previous row's icon.
            if (fileType == 0) {
                ivIconPlay.setImageResource(R.drawable.file_item_video_play);
                ivIconPlay.setVisibility(View.VISIBLE);
            } else {
                ivIconPlay.setVisibility(View.GONE);
            }

            // Selection overrides the type rule: the check image replaces the play icon for any
            // type, and a translucent black tint is drawn only over the image's opaque pixels.
            if (file.isSelected()) {
                ivIconPlay.setImageResource(R.drawable.file_check);
                ivIconPlay.setVisibility(View.VISIBLE);
                ivLitimg.setColorFilter(0x88000000, PorterDuff.Mode.SRC_ATOP);
            } else {
                // Removes the tint a recycled view may keep from a previously selected file.
                ivLitimg.clearColorFilter();
            }
        }
    }
}
