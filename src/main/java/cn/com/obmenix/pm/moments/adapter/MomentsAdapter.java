/*
 * Binds each Moment to a reused list row: its picture grid, author avatar and name, decoded text,
 * fuzzy time, comment lines and likes footer. A recycled row keeps its views, and tags on the
 * picture grid and on the name view remember what was last bound, so pictures and avatars are only
 * reloaded when they change. Tapping the avatar opens the author's person screen, and tapping a
 * picture opens the image browser. Delete, comment and like taps go to the OnMomentsActionListener
 * given at construction, along with the row's adapter position at the moment of the tap.
 */
package cn.com.obmenix.pm.moments.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;
import cn.com.obmenix.moments.util.SimpleEmoijUtils;
import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.content.ApiUrlBuilder;
import cn.com.obmenix.pm.moments.entity.Comment;
import cn.com.obmenix.pm.moments.entity.Moment;
import cn.com.obmenix.pm.moments.ui.MomentsPersonActivity;
import cn.com.obmenix.pm.util.FileOperation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.common.util.FuzzyDateTimeFormatter;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.thefinestartist.builders.ActivityBuilder;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MomentsAdapter extends BaseViewAdapter<Moment> implements BGANinePhotoLayout.Delegate {
    /**
     * Receives delete, comment and like taps; it may be null, which every click handler checks
     * before calling it.
     */
    public OnMomentsActionListener actionListener;

    public MomentsAdapter(Context mContext, List<Moment> mDataList, OnMomentsActionListener actionListener) {
        super(mContext, mDataList);
        this.actionListener = actionListener;
    }

    @Override
    public CacheViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Every row uses the same layout, so viewType is not consulted.
        return new CacheViewHolder(createView(viewGroup, R.layout.recycle_item_moments));
    }

    @Override
    public void onBindViewHolder(final CacheViewHolder holder, int position) {
        final Moment moment = getItem(position);
        BGANinePhotoLayout photoLayout = (BGANinePhotoLayout)holder.view(R.id.pictures);
        photoLayout.setDelegate(this);
        // The tag keeps the joined URLs last bound, so unchanged pictures are not set again
        String oldUrls = (String) photoLayout.getTag();
        // The cast relies on getPicturesUrl returning an ArrayList, which each of its return paths
        // in Moment does.
        ArrayList<String> pictures = (ArrayList<String>) moment.getPicturesUrl();
        // Two pictures give "u1,u2"; a moment without pictures gives an empty string, which
        // differs from the null tag of a fresh row, so setData still runs on the first bind.
        String urls = TextUtils.join(",",pictures);
        if(!TextUtils.equals(urls, oldUrls)){
            photoLayout.setData(pictures);
        }
        photoLayout.setTag(urls);


        ImageView avatar = holder.imageView(R.id.iv_head);

        TextView name = holder.textView(R.id.tv_name);
        TextView content = holder.textView(R.id.tv_content);
        TextView time = holder.textView(R.id.tv_time);

        LinearLayout comments = (LinearLayout) holder.view(R.id.layout_comments);
        LinearLayout layout = (LinearLayout) holder.view(R.id.ll_footer);
        ImageView ivPraise = holder.imageView(R.id.iv_praise);
        View layoutDelete = holder.view(R.id.layout_headr);
        TextView tvLikes = holder.textView(R.id.tv_likes);
        View lineTwo = holder.view(R.id.line_two);

        // The name view's tag keeps the author whose avatar is already loaded
        String oldId = (String)name.getTag();
        // A fresh row has a null tag, so its first bind always loads; a recycled row showing the
        // same author skips the Glide request.
        if(!TextUtils.equals(oldId, moment.getAuthorId())){
            RequestOptions options = new RequestOptions().placeholder(R.drawable.contact_no_avatar);
            // The avatar URL comes from ApiUrlBuilder with the author id, and the placeholder
            // shows until the image arrives.
            Glide.with(AppUtils.getAppContext()).load(ApiUrlBuilder.buildApiUrl(1,moment.getAuthorId())).apply(options).into(avatar);
        }

        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               new ActivityBuilder(MomentsPersonActivity.class).set("extra_uid",moment.getAuthorId()).start();
            }
        });
        // Recorded after the check above, so the next bind of this row compares against the author
        // just shown.
        name.setTag(moment.getAuthorId());
        layoutDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActionListener(MomentsAdapter.this) != null) {
                    // holder.getAdapterPosition() is read at click time rather than captured at
                    // bind time, so it accounts for items inserted or removed since the bind.
                    getActionListener(MomentsAdapter.this).onDeleteMoment(holder.getAdapterPosition());
                }
            }
        });
        // Expected non-null here, because its size is read directly below.
        List<Comment> commentsList = moment.getComments();
        // Child count before any change, used to decide how many comment rows to hide or add.
        final int currentCount = comments.getChildCount();
        comments.setClickable(false);
        // Reuse the existing comment views: hide the extra ones or inflate the missing ones
        if (currentCount > commentsList.size()) {
            // With 5 existing rows and 2 comments, rows 2 to 4 are hidden but stay in the layout
            // for later reuse.
            for (int i = commentsList.size(); i < currentCount; i++) {
                View childView = comments.getChildAt(i);
                childView.setVisibility(View.GONE);
            }
        } else if (currentCount < commentsList.size()) {
            // With 1 row and 3 comments, two rows are inflated; the cast in the loop below
            // requires the comment layout's root to be a TextView.
            for (int j = 0; j < commentsList.size() - currentCount; j++) {
                View view = inflater.inflate(R.layout.recycle_item_comment, null, false);
                comments.addView(view);
            }
        }

        for (int k = 0; k < commentsList.size(); k++) {
            final Comment comment = commentsList.get(k);
            TextView view = (TextView) comments.getChildAt(k);
            view.setVisibility(View.VISIBLE);
            // Clears the recycled row's previous text before the new comment is set.
            view.setText(null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActionListener(MomentsAdapter.this) != null) {
                        getActionListener(MomentsAdapter.this).onCommentClick(holder.getAdapterPosition(), comment);
                    }
                }
            });

            // The styled text is built once and cached on the Comment, so later binds of the same
            // comment reuse it instead of rebuilding.
            if (comment.getSpanned() != null) {
                view.setText(comment.getSpanned());
            } else {
                comment.setSpanned(SimpleEmoijUtils.applyEmoji(view, comment.getDecodeContent(), comment.getCommentAt()));
                view.setText(comment.getSpanned());
            }
        }

        ivPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the tapped position on the view itself as well as passing it to the
                // listener.
                v.setTag(holder.getAdapterPosition());
                if (getActionListener(MomentsAdapter.this) != null) {
                    getActionListener(MomentsAdapter.this).onLikeClick(v, holder.getAdapterPosition());
                }
            }
        });

        // The delete header shows only on the current user's own moments.
        layoutDelete.setVisibility((TextUtils.equals(moment.getAuthorId(), PmApp.currentUserId())) ? View.VISIBLE : View.GONE);
        name.setText(moment.getAuthorName());

        if (StringUtils.isEmpty(moment.getDecodeContent())) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);

            // Cleared first because the call below appends to the recycled view's current text.
            content.setText("");
            SimpleEmoijUtils.appendEmojiText(content, moment.getDecodeContent(), moment.getMomentAt());
        }
        time.setText(FuzzyDateTimeFormatter.formatFuzzyDateTime(AppUtils.getAppContext(), moment.getMomentAt()));

        // The footer hides only when there are neither likes nor comments.
        if (CheckUtils.isEmpty(moment.getLikes()) && CheckUtils.isEmpty(moment.getComments())) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);

            // The divider is hidden by default and shown again below only when likes and comments
            // are both present.
            lineTwo.setVisibility(View.GONE);
            if (CheckUtils.isEmpty(moment.getLikes())) {
               tvLikes.setVisibility(View.GONE);
            } else {
                tvLikes.setVisibility(View.VISIBLE);
                tvLikes.setText(moment.getLikeAsString());

                if(!CheckUtils.isEmpty(moment.getComments())){
                    lineTwo.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * Static accessor used by the anonymous click handlers; returns the field as is, possibly
     * null.
     */
    public static OnMomentsActionListener getActionListener(MomentsAdapter adapter) {
        return adapter.actionListener;
    }

    @Override
    public void onClickNinePhotoItem(BGANinePhotoLayout photoLayout, View view, int index, String model, List<String> models) {
        // Opens the browser on the grid's full URL list, starting at the tapped index.
        FileOperation.openImageBrowser((ArrayList<String>)models,index, AppUtils.getAppContext());
    }

    /**
     * Callbacks for row actions; position is the holder's adapter position at tap time.
     */
    public interface OnMomentsActionListener {
        void onDeleteMoment(int position);

        void onCommentClick(int position, Comment comment);

        void onLikeClick(View view, int position);
    }
}
