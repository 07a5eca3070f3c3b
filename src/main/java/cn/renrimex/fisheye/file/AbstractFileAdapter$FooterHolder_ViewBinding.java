package cn.renrimex.fisheye.file;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.renrimex.fisheye.lsx.R;

/**
 * Binds the footer's two views by id. unbind() clears them along with the target, and throws if called
 * a second time.
 */
public class AbstractFileAdapter$FooterHolder_ViewBinding<T extends AbstractFileAdapter.FooterHolder> implements Unbinder {
  protected T target;

  public AbstractFileAdapter$FooterHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
    target.groupLoad = Utils.findRequiredViewAsType(source, R.id.group_load, "field 'groupLoad'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvProgress = null;
    target.groupLoad = null;

    this.target = null;
  }
}
