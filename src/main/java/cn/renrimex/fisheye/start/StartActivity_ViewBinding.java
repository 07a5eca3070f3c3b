/*
 * Binds the image field to the imageView view after the base binding has run, and clears it again
 * after the base unbind; findRequiredViewAsType fails if that view is missing or of another type.
 */
package cn.renrimex.fisheye.start;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import cn.renrimex.fisheye.base.BaseViewActivity_ViewBinding;
import cn.renrimex.fisheye.lsx.R;

public class StartActivity_ViewBinding<T extends StartActivity> extends BaseViewActivity_ViewBinding<T> {
  public StartActivity_ViewBinding(T target, View source) {
    super(target, source);

    target.image = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'image'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Kept in a local so the field can still be cleared after the base unbind has run.
    T target = this.target;
    super.unbind();

    target.image = null;
  }
}
