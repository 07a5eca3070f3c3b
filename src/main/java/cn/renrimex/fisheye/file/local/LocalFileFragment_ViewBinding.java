/*
 * Looks up the local file fragment's refresh layout, grid and path label by id after the base
 * binding runs, and clears them again on unbind.
 */
package cn.renrimex.fisheye.file.local;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import cn.renrimex.fisheye.base.BaseFragment_ViewBinding;
import cn.renrimex.fisheye.lsx.R;

public class LocalFileFragment_ViewBinding<T extends LocalFileFragment> extends BaseFragment_ViewBinding<T> {
  public LocalFileFragment_ViewBinding(T target, View source) {
    super(target, source);

    // Each lookup throws if the fragment layout lacks the id or the view has another type.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_file, "field 'recyclerView'", RecyclerView.class);
    target.filePath = Utils.findRequiredViewAsType(source, R.id.tv_path, "field 'filePath'", TextView.class);
  }

  @Override
  public void unbind() {
    // target is read before super.unbind, so the fields below can still be cleared whatever the
    // base does with its own reference.
    T target = this.target;

    super.unbind();

    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.filePath = null;
  }
}
