/* Stand-in for the unserved library BGAPhotoPicker (package cn.bingoogolapple.photopicker): only the members this app calls. */
package cn.bingoogolapple.photopicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * An editable grid of up to getMaxItemCount() photos: while editable, each photo has a delete mark,
 * an add cell follows the photos and photos can be reordered by dragging. Members the app
 * calls: addLastItem = add one photo, addMoreData = add photos, removeItem = remove the photo at a position.
 */
public class BGASortableNinePhotoLayout extends RecyclerView {
    private static final int COLUMNS = 3;
    private static final int TYPE_PHOTO = 0;
    private static final int TYPE_ADD = 1;

    public interface Delegate {
        void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models);

        void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models);

        void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models);

        void onNinePhotoItemExchanged(BGASortableNinePhotoLayout sortableNinePhotoLayout, int fromPosition, int toPosition, ArrayList<String> models);
    }

    private final ArrayList<String> data = new ArrayList<>();
    /**
     * Fixed at nine in this stub. The library's class takes the limit from a layout attribute or
     * setMaxItemCount, and neither exists here.
     */
    private final int maxItemCount = 9;
    private boolean editable = true;
    private Delegate delegate;

    public BGASortableNinePhotoLayout(Context context) {
        this(context, null);
    }

    public BGASortableNinePhotoLayout(Context context, AttributeSet attrs) {
        // The attrs only reach RecyclerView. Library attributes such as the delete drawable,
        // column count or whether sorting is allowed are ignored. Dragging depends only on
        // editable, and the delete mark is a "×" text.
        super(context, attrs);
        setLayoutManager(new GridLayoutManager(context, COLUMNS));
        setNestedScrollingEnabled(false);
        setAdapter(new Cells());
        new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView rv, ViewHolder holder) {
                if (!editable || holder.getItemViewType() != TYPE_PHOTO) return 0;
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
            }

            @Override
            public boolean onMove(RecyclerView rv, ViewHolder from, ViewHolder to) {
                if (to.getItemViewType() != TYPE_PHOTO) return false;
                int a = from.getAdapterPosition();
                int b = to.getAdapterPosition();
                if (a < b) for (int i = a; i < b; i++) Collections.swap(data, i, i + 1);
                else for (int i = a; i > b; i--) Collections.swap(data, i, i - 1);
                getAdapter().notifyItemMoved(a, b);
                if (delegate != null) delegate.onNinePhotoItemExchanged(BGASortableNinePhotoLayout.this, a, b, data);
                return true;
            }

            @Override
            public void onSwiped(ViewHolder holder, int direction) {
            }
        }).attachToRecyclerView(this);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        getAdapter().notifyDataSetChanged();
    }

    public ArrayList<String> getData() {
        return data;
    }

    public void setData(ArrayList<String> photos) {
        data.clear();
        if (photos != null) data.addAll(photos);
        getAdapter().notifyDataSetChanged();
    }

    public int getItemCount() {
        return data.size();
    }

    public int getMaxItemCount() {
        return maxItemCount;
    }

    public void addLastItem(String photo) {
        if (photo == null || data.size() >= maxItemCount) return;
        data.add(photo);
        getAdapter().notifyDataSetChanged();
    }

    public void addMoreData(ArrayList<String> photos) {
        if (photos == null) return;
        for (String photo : photos) {
            if (data.size() >= maxItemCount) break;
            data.add(photo);
        }
        getAdapter().notifyDataSetChanged();
    }

    public void removeItem(int position) {
        if (position < 0 || position >= data.size()) return;
        data.remove(position);
        getAdapter().notifyDataSetChanged();
    }

    private class Cells extends Adapter<PhotoCells.Holder> {
        @Override
        public int getItemViewType(int position) {
            return position < data.size() ? TYPE_PHOTO : TYPE_ADD;
        }

        @Override
        public int getItemCount() {
            return data.size() + (editable && data.size() < maxItemCount ? 1 : 0);
        }

        @Override
        public PhotoCells.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            final PhotoCells.Holder holder = PhotoCells.create(parent, COLUMNS);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (delegate == null || position < 0) return;
                    if (position < data.size()) {
                        delegate.onClickNinePhotoItem(BGASortableNinePhotoLayout.this, v, position, data.get(position), data);
                    } else {
                        delegate.onClickAddNinePhotoItem(BGASortableNinePhotoLayout.this, v, position, data);
                    }
                }
            });
            holder.mark.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (delegate != null && position >= 0 && position < data.size()) {
                        delegate.onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout.this, v, position, data.get(position), data);
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(PhotoCells.Holder holder, int position) {
            if (position < data.size()) {
                PhotoCells.showPhoto(holder, data.get(position));
                holder.mark.setText("\u00D7");
                holder.mark.setVisibility(editable ? View.VISIBLE : View.GONE);
            } else {
                holder.image.setImageResource(android.R.drawable.ic_input_add);
                holder.mark.setVisibility(View.GONE);
            }
        }
    }
}
