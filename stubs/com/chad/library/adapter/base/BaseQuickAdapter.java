// Stand-in written for this app: replaces BaseRecyclerViewAdapterHelper's BaseQuickAdapter (com.chad.library, 2.x),
// which no registry serves. A RecyclerView.Adapter that inflates the item layout (or the layout registered for the
// item's type), binds rows through convert(), holds and replaces the data, shows a header and an empty view, asks
// for the next page when the last row is bound (load more) and for older rows when the first is bound (up fetch),
// and fires the item click listener.
package com.chad.library.adapter.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    private static final int HEADER_VIEW = 0x10000111, EMPTY_VIEW = 0x10000555;

    protected Context mContext;
    protected List<T> mData;
    private final int layoutResId;
    private MultiTypeDelegate<T> multiTypeDelegate;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private LinearLayout headerLayout;
    private FrameLayout emptyLayout;
    private View emptyView;
    private boolean headerAndEmpty;

    private OnItemClickListener onItemClickListener;
    private RequestLoadMoreListener loadMoreListener;
    private boolean loadMoreEnable, loading, loadEnd;
    private UpFetchListener upFetchListener;
    private boolean upFetchEnable, upFetching;
    private int startUpFetchPosition;

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    protected BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return mData;
    }

    /** Shows this list (the same object, not a copy); null shows an empty one. Resets load more. */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        loading = loadEnd = upFetching = false;
        notifyDataSetChanged();
    }

    public void addData(T item) {
        mData.add(item);
        inserted(mData.size() - 1, 1);
    }

    public void addData(Collection<? extends T> items) {
        int at = mData.size();
        mData.addAll(items);
        inserted(at, items.size());
    }

    public void addData(int position, Collection<? extends T> items) {
        mData.addAll(position, items);
        inserted(position, items.size());
    }

    private void inserted(int position, int count) {
        upFetching = false;
        if (count == 0) return;
        if (mData.size() == count) notifyDataSetChanged(); // the empty view gives way to rows
        else notifyItemRangeInserted(position + getHeaderLayoutCount(), count);
    }

    public MultiTypeDelegate<T> getMultiTypeDelegate() {
        return multiTypeDelegate;
    }

    public void setMultiTypeDelegate(MultiTypeDelegate<T> delegate) {
        multiTypeDelegate = delegate;
    }

    // ---- header and empty view

    /** Number of header rows before the data: 1 when a header was given, else 0. */
    public int getHeaderLayoutCount() {
        return headerLayout == null || headerLayout.getChildCount() == 0 ? 0 : 1;
    }

    public void addHeaderView(View header) {
        ensureHeaderLayout(header.getContext());
        headerLayout.addView(header);
        notifyDataSetChanged();
    }

    /** Replaces the first header view, or adds it when there is none. */
    public void setHeaderView(View header) {
        ensureHeaderLayout(header.getContext());
        if (headerLayout.getChildCount() > 0) headerLayout.removeViewAt(0);
        headerLayout.addView(header, 0);
        notifyDataSetChanged();
    }

    private void ensureHeaderLayout(Context context) {
        if (headerLayout != null) return;
        headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Shown (filling the list) instead of the rows while the data is empty. */
    public void setEmptyView(View view) {
        emptyView = view;
        if (emptyLayout != null) putEmptyView();
        notifyDataSetChanged();
    }

    public View getEmptyView() {
        return emptyView;
    }

    private void putEmptyView() {
        emptyLayout.removeAllViews();
        if (emptyView == null) return;
        if (emptyView.getParent() != null) ((ViewGroup) emptyView.getParent()).removeView(emptyView);
        ViewGroup.LayoutParams lp = emptyView.getLayoutParams();
        emptyLayout.addView(emptyView, lp != null ? new FrameLayout.LayoutParams(lp.width, lp.height)
                : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Whether the header stays above the empty view. */
    public void setHeaderAndEmpty(boolean isHeadAndEmpty) {
        headerAndEmpty = isHeadAndEmpty;
        notifyDataSetChanged();
    }

    private boolean showingEmpty() {
        return emptyView != null && mData.isEmpty();
    }

    // ---- listeners

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setEnableLoadMore(boolean enable) {
        loadMoreEnable = enable;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        loadMoreListener = listener;
        loadMoreEnable = true;
    }

    /** The page asked for has arrived: the next bind of the last row may ask again. */
    public void loadMoreComplete() {
        loading = false;
    }

    /** The page asked for failed (the library's footer offers a retry): the next bind of the last row asks again. */
    public void loadMoreFail() {
        loading = false;
    }

    /** No more pages: load more stays off until new data is set. */
    public void loadMoreEnd(boolean gone) {
        loading = false;
        loadEnd = true;
    }

    public void setUpFetchListener(UpFetchListener listener) {
        upFetchListener = listener;
    }

    public void setUpFetchEnable(boolean enable) {
        upFetchEnable = enable;
        upFetching = false;
    }

    /** Data rows at or above this position ask for older rows when bound. */
    public void setStartUpFetchPosition(int position) {
        startUpFetchPosition = position;
    }

    // ---- RecyclerView.Adapter

    @Override
    public int getItemCount() {
        if (showingEmpty()) return (headerAndEmpty ? getHeaderLayoutCount() : 0) + 1;
        return getHeaderLayoutCount() + mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        int headers = getHeaderLayoutCount();
        if (showingEmpty()) return headerAndEmpty && headers == 1 && position == 0 ? HEADER_VIEW : EMPTY_VIEW;
        if (position < headers) return HEADER_VIEW;
        return multiTypeDelegate == null ? 0 : multiTypeDelegate.getDefItemViewType(mData, position - headers);
    }

    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view;
        if (viewType == HEADER_VIEW) {
            view = headerLayout;
        } else if (viewType == EMPTY_VIEW) {
            if (emptyLayout == null) {
                emptyLayout = new FrameLayout(mContext);
                emptyLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                putEmptyView();
            }
            view = emptyLayout;
        } else {
            int layout = multiTypeDelegate == null ? layoutResId : multiTypeDelegate.getLayoutId(viewType);
            view = LayoutInflater.from(mContext).inflate(layout, parent, false);
        }
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final K holder, int position) {
        int type = holder.getItemViewType();
        if (type == HEADER_VIEW || type == EMPTY_VIEW) return;
        final int headers = getHeaderLayoutCount();
        int index = position - headers;
        if (upFetchEnable && !upFetching && upFetchListener != null && index <= startUpFetchPosition) {
            upFetching = true;
            handler.post(new Runnable() {
                public void run() { upFetchListener.onUpFetch(); }
            });
        }
        if (loadMoreEnable && !loading && !loadEnd && loadMoreListener != null && index == mData.size() - 1) {
            loading = true;
            handler.post(new Runnable() {
                public void run() { loadMoreListener.onLoadMoreRequested(); }
            });
        }
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onItemClickListener.onItemClick(BaseQuickAdapter.this, v, holder.getLayoutPosition() - headers);
                }
            });
        }
        convert(holder, mData.get(index));
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface UpFetchListener {
        void onUpFetch();
    }
}
