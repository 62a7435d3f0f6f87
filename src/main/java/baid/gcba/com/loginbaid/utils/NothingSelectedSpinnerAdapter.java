package baid.gcba.com.loginbaid.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

/**
 * Wraps a SpinnerAdapter and puts a placeholder row ("choose one") at position 0, so a spinner
 * can show that nothing is selected yet. The wrapped items sit one position later: item i of the
 * wrapped adapter is position i + 1 here, and getItem(0) is null.
 */
public class NothingSelectedSpinnerAdapter implements SpinnerAdapter, ListAdapter {

    /**
     * Marks the views made here for position 0, so they are never handed to the wrapped adapter
     * for reuse.
     */
    private static final Object PLACEHOLDER_TAG = new Object();

    private final SpinnerAdapter adapter;
    private final int nothingSelectedLayout;
    private final Context context;

    /**
     * @param nothingSelectedLayout layout shown in the spinner while position 0 is selected.
     */
    public NothingSelectedSpinnerAdapter(SpinnerAdapter adapter, int nothingSelectedLayout, Context context) {
        this.adapter = adapter;
        this.nothingSelectedLayout = nothingSelectedLayout;
        this.context = context;
    }

    @Override
    public int getCount() {
        return adapter.getCount() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? null : adapter.getItem(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position == 0 ? -1 : adapter.getItemId(position - 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            View view = LayoutInflater.from(context).inflate(nothingSelectedLayout, parent, false);
            view.setTag(PLACEHOLDER_TAG);
            return view;
        }
        return adapter.getView(position - 1, reusable(convertView), parent);
    }

    /**
     * The placeholder is not offered in the drop-down list: position 0 gets an empty view, which
     * has no height.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            View view = new View(context);
            view.setTag(PLACEHOLDER_TAG);
            return view;
        }
        return adapter.getDropDownView(position - 1, reusable(convertView), parent);
    }

    private static View reusable(View convertView) {
        return convertView != null && convertView.getTag() == PLACEHOLDER_TAG ? null : convertView;
    }

    /**
     * The placeholder views are never recycled.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? Adapter.IGNORE_ITEM_VIEW_TYPE : adapter.getItemViewType(position - 1);
    }

    /**
     * The wrapped adapter's count; Spinner accepts only 1.
     */
    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    /**
     * Never empty: the placeholder row is always there.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return position != 0;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }
}
