/*
 * Binds the three views of the remote file screen on top of the base fragment's bindings, and
 * clears them on unbind. Each view is looked up by id and cast, so a layout missing one fails when
 * the fragment is bound.
 */
package cn.renrimex.fisheye.file.remote;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import cn.renrimex.fisheye.base.BaseFragment_ViewBinding;
import cn.renrimex.fisheye.lsx.R;

public class RemoteFileFragment_ViewBinding<T extends RemoteFileFragment> extends BaseFragment_ViewBinding<T> {
  public RemoteFileFragment_ViewBinding(T target, View source) {
    super(target, source);

    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_file, "field 'recyclerView'", RecyclerView.class);
    target.filePath = Utils.findRequiredViewAsType(source, R.id.tv_path, "field 'filePath'", TextView.class);
  }

  @Override public void unbind() {
    T target = this.target;

    // target was read before super.unbind(), so the fields below are cleared through that local
    // reference.
    super.unbind();

    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.filePath = null;
  }
}
