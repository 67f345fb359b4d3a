/*
 * Stand-in (not the real support library, which is served only as an AAR): a small working list
 * that builds and binds every row of its adapter at once, laid out by its layout manager.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * This extends LinearLayout and lays lines out as nested LinearLayouts, unlike the support
 * library's RecyclerView, which extends ViewGroup.
 */
public class RecyclerView extends LinearLayout {

    private Adapter mAdapter;
    private LayoutManager mLayout;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        adapter.mRecyclerView = this;
        rebuild();
    }

    public void setLayoutManager(LayoutManager layout) {
        mLayout = layout;
        rebuild();
    }

    /** Creates and binds one holder per item; a grid puts spanCount items in each line. */
    @SuppressWarnings("unchecked")
    void rebuild() {
        removeAllViews();
        if (mAdapter == null || mLayout == null) {
            return;
        }
        boolean vertical = mLayout.mOrientation == LayoutManager.VERTICAL;
        setOrientation(vertical ? VERTICAL : HORIZONTAL);
        int span = Math.max(1, mLayout.spanCount());
        LinearLayout line = null;
        for (int position = 0; position < mAdapter.getItemCount(); position++) {
            ViewGroup parent = this;
            if (span > 1) {
                if (position % span == 0) {
                    line = new LinearLayout(getContext());
                    line.setOrientation(vertical ? HORIZONTAL : VERTICAL);
                    addView(line);
                }
                parent = line;
            }
            // Every item is created with view type 0 and built at once, unlike the library, which
            // asks getItemViewType and creates only the rows on screen.
            ViewHolder holder = mAdapter.onCreateViewHolder(parent, 0);
            mAdapter.onBindViewHolder(holder, position);
            parent.addView(holder.itemView);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        RecyclerView mRecyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (mRecyclerView != null) {
                mRecyclerView.rebuild();
            }
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {

        public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
        public static final int VERTICAL = LinearLayout.VERTICAL;

        int mOrientation = VERTICAL;

        int spanCount() {
            return 1;
        }
    }
}
