/*
 * Attaches the four views of a local file row to the holder's fields by id, and detaches them on
 * unbind.
 */
package cn.renrimex.fisheye.file.local;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.renrimex.fisheye.lsx.R;

public class LocalFileAdapter$LocalFileItemViewHolder_ViewBinding<T extends LocalFileAdapter.LocalFileItemViewHolder> implements Unbinder {
  protected T target;

  public LocalFileAdapter$LocalFileItemViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each required lookup throws if the item layout lacks the id or the view has another type.
    target.tvFileName = Utils.findRequiredViewAsType(source, R.id.tv_file_name, "field 'tvFileName'", TextView.class);
    target.ivLitimg = Utils.findRequiredViewAsType(source, R.id.iv_litimg, "field 'ivLitimg'", ImageView.class);
    target.ivIconPlay = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIconPlay'", ImageView.class);
    target.groupThumb = Utils.findRequiredViewAsType(source, R.id.group_thumb, "field 'groupThumb'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws here, because the first one sets target to null at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvFileName = null;
    target.ivLitimg = null;
    target.ivIconPlay = null;
    target.groupThumb = null;

    // Dropping the reference also lets the holder be collected independently of this binding.
    this.target = null;
  }
}
