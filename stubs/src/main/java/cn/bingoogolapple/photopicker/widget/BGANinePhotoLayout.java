/* Stand-in for the unserved library BGAPhotoPicker (package cn.bingoogolapple.photopicker): only the members this app calls. */
package cn.bingoogolapple.photopicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** Up to nine photos in a three-column grid; a tap on one goes to the delegate. */
public class BGANinePhotoLayout extends RecyclerView {
    private static final int COLUMNS = 3;

    public interface Delegate {
        void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models);
    }

    private final ArrayList<String> data = new ArrayList<>();
    private Delegate delegate;

    public BGANinePhotoLayout(Context context) {
        this(context, null);
    }

    public BGANinePhotoLayout(Context context, AttributeSet attrs) {
        // The attrs only reach RecyclerView. The library's nine-photo attributes, such as item
        // spacing, span count or corner radius, are not read by this stub, so the grid is always
        // three plain columns.
        super(context, attrs);
        setLayoutManager(new GridLayoutManager(context, COLUMNS));
        setNestedScrollingEnabled(false);
        setAdapter(new Adapter<PhotoCells.Holder>() {
            @Override
            public PhotoCells.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
                final PhotoCells.Holder holder = PhotoCells.create(parent, COLUMNS);
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = holder.getAdapterPosition();
                        if (delegate != null && position >= 0 && position < data.size()) {
                            delegate.onClickNinePhotoItem(BGANinePhotoLayout.this, v, position, data.get(position), data);
                        }
                    }
                });
                return holder;
            }

            @Override
            public void onBindViewHolder(PhotoCells.Holder holder, int position) {
                PhotoCells.showPhoto(holder, data.get(position));
            }

            @Override
            public int getItemCount() {
                return Math.min(9, data.size());
            }
        });
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void setData(ArrayList<String> photos) {
        data.clear();
        if (photos != null) data.addAll(photos);
        getAdapter().notifyDataSetChanged();
    }
}
