/*
 * Binds the four views of one file grid item into a RemoteFileItemViewHolder, and later clears
 * them. The constructor looks up each view by id in source and casts it to the expected type, so a
 * layout that lacks any of these ids fails as soon as the holder is bound. unbind nulls the same
 * four fields and can run only once.
 */
package cn.renrimex.fisheye.file.remote;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.renrimex.fisheye.lsx.R;

public class RemoteFileAdapter$RemoteFileItemViewHolder_ViewBinding<T extends RemoteFileAdapter.RemoteFileItemViewHolder> implements Unbinder {
  protected T target;

  public RemoteFileAdapter$RemoteFileItemViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.tvFileName = Utils.findRequiredViewAsType(source, R.id.tv_file_name, "field 'tvFileName'", TextView.class);
    target.ivLitimg = Utils.findRequiredViewAsType(source, R.id.iv_litimg, "field 'ivLitimg'", ImageView.class);
    target.ivIconPlay = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIconPlay'", ImageView.class);
    target.groupThumb = Utils.findRequiredViewAsType(source, R.id.group_thumb, "field 'groupThumb'", RelativeLayout.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvFileName = null;
    target.ivLitimg = null;
    target.ivIconPlay = null;
    target.groupThumb = null;

    this.target = null;
  }
}
