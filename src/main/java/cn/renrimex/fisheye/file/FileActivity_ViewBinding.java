/*
 * Looks up the activity's tab layout and view pager by id when constructed, and nulls those fields
 * again on unbind after the base binding has released its own views.
 */
package cn.renrimex.fisheye.file;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.internal.Utils;

import cn.renrimex.fisheye.base.BaseViewActivity_ViewBinding;
import cn.renrimex.fisheye.lsx.R;

public class FileActivity_ViewBinding<T extends FileActivity> extends BaseViewActivity_ViewBinding<T> {
  public FileActivity_ViewBinding(T target, View source) {
    super(target, source);

    // findRequiredViewAsType throws if either id is missing or of another view type.
    target.tabTileType = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabTileType'", TabLayout.class);
    target.vpFileList = Utils.findRequiredViewAsType(source, R.id.vp_content, "field 'vpFileList'", ViewPager.class);
  }

  @Override
  public void unbind() {
    T target = this.target;

    super.unbind();

    target.tabTileType = null;
    target.vpFileList = null;
  }
}
