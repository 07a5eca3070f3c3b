/*
 * Base RecyclerView adapter for file lists that tracks selection and can add a load-more footer
 * row after the items. Subclasses create the item holders and bind the items; this class places
 * the footer at position files.size() with view type 1. Binding the visible footer while no load
 * is pending calls onLoadMore once. The caller then closes that cycle through appendFiles and
 * resetLoadState. Selection is recorded twice, on each item's selected flag and in the
 * selectedFiles list, and every selection method updates both.
 */
package cn.renrimex.fisheye.file;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.renrimex.fisheye.data.bean.AbstractFile;
import cn.renrimex.fisheye.logging.Logger;
import cn.renrimex.fisheye.lsx.R;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractFileAdapter<T extends AbstractFile, H extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static, so one value is shared by all adapters. Each constructor sets it to 3 in portrait
     * and 5 in landscape; any other orientation keeps the previous value.
     */
    public static int spanCount = 3;
    private Context context;
    private OnItemClickListener<T> itemListener;
    private List<T> files;
    private List<T> selectedFiles;
    private boolean hasFooter = false;
    /**
     * Set when the footer triggers onLoadMore, so repeated footer binds do not call it again; only
     * resetLoadState clears it.
     */
    private boolean loadingMore = false;
    /**
     * Starts true and turns false once any item is bound, so an empty list never shows the footer
     * or asks for more.
     */
    private boolean footerHidden = true;

    public AbstractFileAdapter(Context context, List<T> files, boolean hasFooter) {
        this.context = context;
        this.files = files;
        this.hasFooter = hasFooter;
        this.selectedFiles = new ArrayList<>();

        if (Configuration.ORIENTATION_PORTRAIT == context.getResources().getConfiguration().orientation) {
            spanCount = 3;
        } else if (Configuration.ORIENTATION_LANDSCAPE == context.getResources().getConfiguration().orientation) {
            spanCount = 5;
        }
    }

    @Override
    public int getItemCount() {
        // Example: 10 files with a footer give 11 rows, and the footer sits at position 10.
        int itemCount = this.files.size();
        itemCount += this.hasFooter ? 1 : 0;
        return itemCount;
    }

    public int setItemSelected(int position, boolean isSelected) {
        // Changes nothing when the item is already in the requested state, so this path never adds
        // an item to selectedFiles twice. The position is returned so the caller can refresh that
        // row.
        if (this.files.get(position) != null && this.files.get(position).isSelected() != isSelected) {
            this.files.get(position).setSelected(isSelected);
            if (isSelected) {
                this.selectedFiles.add(this.files.get(position));
            } else {
                this.selectedFiles.remove(this.files.get(position));
            }
        }
        return position;
    }

    public int toggleFile(T fileItem) {
        // The item must be in files; indexOf would return -1, and files.get(-1) throws.
        return this.toggleItem(this.files.indexOf(fileItem));
    }

    public int setFileSelected(T fileItem, boolean isSelected) {
        return this.setItemSelected(this.files.indexOf(fileItem), isSelected);
    }

    public int selectAll(boolean isSelected) {
        // Clears and then rebuilds selectedFiles, so after selecting all it holds each file
        // exactly once, in list order.
        this.selectedFiles.clear();
        for (T item : this.files) {
            item.setSelected(isSelected);
            if (isSelected) {
                this.selectedFiles.add(item);
            }
        }
        return this.files.size();
    }

    protected abstract RecyclerView.ViewHolder createItemViewHolder(Context context, ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // FooterHolder不需要绑定数据
        if (holder instanceof FooterHolder) {
            // Example: the first screen binds items 0 to 8, which sets footerHidden false.
            // Scrolling down binds the footer, which sets loadingMore and calls onLoadMore once.
            if (!this.footerHidden && !this.loadingMore) {
                this.loadingMore = true;
                if (this.itemListener != null) {
                    this.itemListener.onLoadMore();
                }
            }
            ((FooterHolder) holder).setHidden(this.footerHidden);
        } else {
            // The cast to H is unchecked; it relies on createItemViewHolder returning holders of
            // type H.
            bindItem((H) holder, position, this.files.get(position));
            // The listeners keep the position from this bind. They depend on rows being rebound
            // after list changes, which replaceFiles and removeFiles force with
            // notifyDataSetChanged.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemListener != null) {
                        itemListener.onItemClick(view, files.get(position), position);
                    }
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (itemListener != null) {
                        itemListener.onItemLongClick(view, files.get(position), position);
                    }
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
            this.footerHidden = false;
        }
    }

    protected abstract void bindItem(H holder, int position, T item);

    public void setItemListener(OnItemClickListener<T> listener) {
        this.itemListener = listener;
    }

    public void replaceFiles(List<T> files) {
        this.files = files;
        this.selectedFiles.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the slot just past the last file is the footer. Without a footer, getItemCount
        // never reaches that position.
        if (position == this.files.size()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (1 == viewType) {
            View view = LayoutInflater.from(this.context).inflate(R.layout.item_footer_refresh, parent, false);
            holder = new FooterHolder(view);
        } else {
            holder = this.createItemViewHolder(this.context, parent, viewType);
        }
        return holder;
    }

    public List<T> getSelectedFiles() {
        // Returns the live list, so later selection changes show up in it.
        return this.selectedFiles;
    }

    public void appendFiles(List<T> files) {
        int start = this.files.size();
        this.footerHidden = true;
        // start is the footer's current position, so this rebinds the footer as hidden.
        notifyItemChanged(start);
        if (this.loadingMore && files.size() > 0) {
            this.files.addAll(files);
            // Example: 20 old files plus 10 new refresh positions 20 to 30, the new items plus the
            // footer now at 30. loadingMore stays set until resetLoadState.
            notifyItemRangeChanged(this.files.size() - files.size(), files.size() + 1);
        }
    }

    public int getSelectedCount() {
        return this.selectedFiles.size();
    }

    public void removeFiles(List<T> delList) {
        Logger.logInfo("delIndexdelIndex", "delFileItem: " + delList.size());
        this.files.removeAll(delList);
        // Keeps selectedFiles consistent with files, so deleted items no longer count as selected.
        this.selectedFiles.removeAll(delList);
        this.notifyDataSetChanged();
    }

    public int toggleItem(int position) {
        if (this.files.get(position) != null) {
            // Flips the flag without the equality check used in setItemSelected, then adds or
            // removes the item to match the new state.
            this.files.get(position).setSelected(!this.files.get(position).isSelected());
            if (this.files.get(position).isSelected()) {
                this.selectedFiles.add(this.files.get(position));
            } else {
                this.selectedFiles.remove(this.files.get(position));
            }
        }
        return position;
    }

    public void resetLoadState() {
        // Hides the footer and allows the next onLoadMore.
        this.footerHidden = true;
        this.loadingMore = false;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View view, T item, int index);

        void onItemLongClick(View view, T item, int index);

        void onLoadMore();
    }

    /**
     * The footer's group starts GONE and is shown only through setHidden.
     */
    static class FooterHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.group_load)
        LinearLayout groupLoad;
        @BindView(R.id.tv_progress)
        TextView tvProgress;

        FooterHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            this.groupLoad.setVisibility(View.GONE);
        }

        void setHidden(boolean isHidden) {
            if (isHidden) {
                this.groupLoad.setVisibility(View.GONE);
            } else {
                this.groupLoad.setVisibility(View.VISIBLE);
            }
        }
    }

}
