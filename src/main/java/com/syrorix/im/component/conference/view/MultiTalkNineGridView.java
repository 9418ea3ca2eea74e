/*
 * Lays out up to nine adapter-supplied cells in a pattern chosen by item count. setData or
 * addUsers store the items and add one child per item, taking views from viewList, a cache indexed
 * by position that keeps views after they leave the group so they can be attached again. onMeasure
 * derives one cell size from the count and parent size; onLayout then places each child by index
 * and binds it through the adapter, so every layout pass rebinds all cells. update rebinds one
 * cell without a layout pass. An adapter must be set before data arrives, or no children are
 * added.
 */
package com.syrorix.im.component.conference.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.syrorix.im.component.conference.R;

import java.util.ArrayList;
import java.util.List;

public class MultiTalkNineGridView<T> extends ViewGroup {

    private int mColumnCount;
    private int mRowCount;
    /**
     * A value of zero or less turns the cap off in both setData and addUsers.
     */
    private int mMaxSize = 9;

    private int mGap;

    private MultiTalkNineGridViewAdapter<T> mAdapter;

    /**
     * Index i holds the view for item i; entries are never removed, so views taken off the grid by
     * setData are reused when the count grows again.
     */
    private List<View> viewList = new ArrayList<>();
    private List<T> datas = new ArrayList<>();

    /**
     * Written by onMeasure and read by layoutChildrenView, so layout uses the sizes from the
     * latest measure pass.
     */
    private int parentWidth;
    private int parentHeight;

    private int childWidth;
    private int childHeight;

    private boolean needDraw;

    private int cachedChildCount;


    public MultiTalkNineGridView(Context context) {
        this(context, null);
    }


    public MultiTalkNineGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public MultiTalkNineGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiTalkNineGridView);
        // getDimension returns pixels, and the fallback 8 is likewise taken as 8 pixels.
        mGap = (int) a.getDimension(R.styleable.MultiTalkNineGridView_viewGap, 8);
        a.recycle();
    }


    private View getGirdView(int position){
        if (position < viewList.size()){
            return viewList.get(position);
        }
        // 检查adapter是否有值
        if (mAdapter != null){
            View itemView = mAdapter.onCreateView(getContext());
            viewList.add(itemView);
            return itemView;
        }
        Log.e("NineGirdImageView", "Your must set a NineGridImageViewAdapter for NineGirdImageView");
        return null;
    }


    /**
     * Returns {rows, columns}. Under three items all sit in one row; three or four use 2x2; five
     * or more use three columns with rows rounded up, e.g. len 7 gives 7 / 3 = 2 plus 1 for the
     * remainder, so {3, 3}. Only the column count drives grid positions in layoutChildrenView.
     */
    public static int[] calculateGridParam(int len) {
        int[] intArr = new int[2];
        if (len < 3) {
            intArr[0] = 1;
            intArr[1] = len;
        } else if (len <= 4) {
            intArr[0] = 2;
            intArr[1] = 2;
        } else {
            // 三列九宫格
            intArr[0] = len / 3 + (len % 3 == 0 ? 0 : 1);
            intArr[1] = 3;
        }
        return intArr;
    }



    private void layoutChildrenView(){


        if (datas == null) {
            return;
        }
        int len = datas.size();
        // 计算行列数
        int[] intArr = calculateGridParam(len);
        mRowCount = intArr[0];
        mColumnCount = intArr[1];

        // These bound a strip of width mGap centred in the parent, e.g. parentWidth 300 and mGap 8
        // give leftColumnRight 146 and rightColumnLeft 154; the row pair does the same vertically,
        // and the centre values place a single cell in the middle.
        int rightColumnLeft = (parentWidth + mGap) / 2;
        int leftColumnRight = (parentWidth - mGap) / 2;
        int lowerRowTop = (parentHeight + mGap) / 2;
        int upperRowBottom = (parentHeight - mGap) / 2;
        int columnCenterLeft = (parentWidth - childWidth) / 2;
        int columnCenterRight = (parentWidth + childWidth) / 2;
        int rowCenterTop = (parentHeight - childHeight) / 2;

        for (int i = 0; i < len; i++){
            // When fewer children exist than items, as happens with no adapter set, getChildAt
            // returns null and the item is skipped.
            View view = getChildAt(i);
            if (view != null){
                LayoutParams layoutParams = view.getLayoutParams();

                layoutParams.width = childWidth;
                layoutParams.height = childHeight;
                view.setLayoutParams(layoutParams);

                int rowPosition = i / mColumnCount;
                int columnPosition = i % mColumnCount;

                // Plain grid cell for index i, each column and row being one leading gap plus a
                // cell; the two-, four- and nine-item cases and the first of three items use these
                // values.
                int left = (childWidth + mGap) * columnPosition + mGap;
                int top = (childHeight + mGap) * rowPosition + mGap;
                int right = left + childWidth;
                int bottom = top + childHeight;

                if (len == 1){
                    view.layout(
                            columnCenterLeft,
                            rowCenterTop,
                            columnCenterLeft + childWidth,
                            rowCenterTop + childHeight);
                } else if (len == 2){
                    view.layout(left, rowCenterTop, right, rowCenterTop + childHeight);
                } else if (len == 3){
                    if (i == 0){
                        view.layout(columnCenterLeft, top, columnCenterRight, bottom);
                    } else {
                        // Bottom row of two below the centre strip: i = 1 spans mGap to mGap +
                        // childWidth, i = 2 spans 2 * mGap + childWidth to 2 * mGap + 2 *
                        // childWidth.
                        view.layout(mGap * i + (i - 1) * childWidth, lowerRowTop, mGap * i + childWidth * i, lowerRowTop + childHeight);
                    }
                } else if (len == 4){
                    view.layout(left, top, right, bottom);
                } else if (len == 5){
                    if (i == 0){
                        // The top two cells sit either side of the centre strip and end at
                        // upperRowBottom; the other three fill a row from lowerRowTop, with i = 2
                        // starting at mGap.
                        view.layout(leftColumnRight - childWidth, rowCenterTop - (childHeight + mGap) / 2, leftColumnRight, upperRowBottom);
                    } else if (i == 1){
                        view.layout(rightColumnLeft, rowCenterTop - (childHeight + mGap) / 2, rightColumnLeft + childWidth, upperRowBottom);
                    } else {
                        view.layout(
                                mGap * (i - 1) + (i - 2) * childWidth,
                                lowerRowTop,
                                mGap * (i - 1) + childWidth * (i - 1),
                                lowerRowTop + childHeight);
                    }
                } else if (len == 6){
                    // Two rows of three meeting at the centre strip: the upper row ends at
                    // upperRowBottom and the lower starts at lowerRowTop.
                    if (i < 3){
                        view.layout(
                                mGap + (mGap + childWidth) * i,
                                upperRowBottom - childHeight,
                                mGap + (mGap + childWidth) * i + childWidth,
                                upperRowBottom);
                    } else {
                        view.layout(
                                mGap + (mGap + childWidth) * (i - 3),
                                lowerRowTop,
                                mGap + (mGap + childWidth) * (i - 3) + childWidth,
                                lowerRowTop + childHeight);
                    }
                } else if (len == 7){
                    // One centred cell at the top, three in a row centred vertically, and three
                    // more starting half a cell below lowerRowTop.
                    if (i == 0){
                        view.layout(
                                columnCenterLeft,
                                mGap,
                                columnCenterRight,
                                mGap + childHeight);
                    } else if (i > 0 && i < 4){
                        view.layout(
                                mGap * i + (i - 1) * childWidth,
                                rowCenterTop,
                                mGap * i + childWidth * i,
                                rowCenterTop + childHeight
                        );
                    } else {
                        view.layout(
                                mGap + (mGap + childWidth) * (i - 4),
                                lowerRowTop + childHeight / 2,
                                mGap + (mGap + childWidth) * (i - 4) + childWidth,
                                lowerRowTop + childHeight / 2 + childHeight
                        );
                    }
                } else if (len == 8){
                    // Same rows as seven items, except the top row holds two cells flanking the
                    // centre strip.
                    if (i == 0){
                        view.layout(
                                leftColumnRight - childWidth,
                                mGap,
                                leftColumnRight,
                                mGap + childHeight);
                    } else if (i == 1){
                        view.layout(
                                rightColumnLeft,
                                mGap,
                                rightColumnLeft + childWidth,
                                mGap + childHeight
                        );
                    } else if (i > 1 && i < 5){
                        view.layout(
                                mGap * (i - 1) + (i - 2) * childWidth,
                                rowCenterTop,
                                mGap * (i - 1) + childWidth * (i - 1),
                                rowCenterTop + childHeight
                        );
                    } else {
                        view.layout(
                                mGap + (mGap + childWidth) * (i - 5),
                                lowerRowTop + childHeight / 2,
                                mGap + (mGap + childWidth) * (i - 5) + childWidth,
                                lowerRowTop + childHeight / 2 + childHeight
                        );
                    }
                } else if (len == 9){
                    view.layout(left, top, right, bottom);
                }

                if (mAdapter != null){
                    // Binding runs on every layout pass, so the adapter receives each item again
                    // whenever the grid is laid out.
                    mAdapter.onDisplayView(getContext(), view, datas.get(i));
                }
            }
        }
    }


    /**
     * Data is appended either way, up to mMaxSize items, but views are created and added only while
     * an adapter is set.
     */
    public void addUsers(ArrayList<T> models) {
        // Items from start onward are new; if the cap trimmed everything just added, the loop does
        // not run.
        int start = datas.size();
        datas.addAll(models);
        if (mMaxSize > 0 && datas.size() > mMaxSize) {
            // As in setData, only the first mMaxSize items are kept: the layout has no pattern for more.
            datas.subList(mMaxSize, datas.size()).clear();
        }
        for (int i = start; i < datas.size(); i++) {
            MultiTalkNineGridViewAdapter<T> adapter = mAdapter;

            if (adapter != null) {
                View view = getGirdView(i);
                addView(view, generateDefaultLayoutParams());
            }
        }


        requestLayout();
    }

    /**
     * 更新指定数据对应的视图
     */
    public void update(T t) {

        // indexOf matches by equals, so an updated object equal to a stored one replaces it at the
        // first matching position.
        int position = datas.indexOf(t);

        if (position < 0) return;

        datas.set(position, t);

        // viewList is indexed like datas, so the cell at position is rebound without a new measure
        // or layout.
        View view = position < viewList.size() ? viewList.get(position) : null;
        if (view == null) return;

        if (mAdapter != null) {
            mAdapter.onDisplayView(getContext(), viewList.get(position), t);
        }
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Each cell keeps one gap around it, e.g. parentWidth 300, mGap 8 and six items give (300
        // - 32) / 3 = 89 wide. One item takes half the width and height; two and four use two
        // columns; five, seven, eight and nine use three columns and a third of the height.
        int len = datas.size();
        if (len == 1) {
            childWidth = parentWidth / 2;
            childHeight = parentHeight / 2;
        } else if (len == 2){
            childWidth = (parentWidth - 3 * mGap) / 2;
            childHeight = parentHeight / 2;
        } else if (len == 3){
            childWidth = parentWidth / 2;
            childHeight = (parentHeight - 3 * mGap) / 2;
        } else if (len == 4){
            childWidth = (parentWidth - 3 * mGap) / 2;
            childHeight = (parentHeight - 3 * mGap) / 2;
        } else if (len == 6){
            childWidth = (parentWidth - 4 * mGap) / 3;
            childHeight = (parentHeight - 4 * mGap) / 3;
        } else {
            childWidth = (parentWidth - 4 * mGap) / 3;
            if (len < 9){
                if (len % 3 == 0){
                    childHeight = (parentHeight - 3 * mGap) / 2;
                } else {
                    childHeight = (parentHeight - 4 * mGap) / 3;
                }
            } else {
                childHeight = (parentHeight - 4 * mGap) / 3;
            }
        }

        // 通知子布局也按此宽度和高度进行测量
        measureChildren(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        // 控件本身的宽高（即ViewGroup的宽高）也必须要重新规划，否在布局的显示区域无法被重新赋值
        setMeasuredDimension(parentWidth, parentHeight);
    }

    public void setData(List<T> list) {
        // Null or empty input only hides the grid; datas and the existing children are left as
        // they were.
        if (list == null || list.isEmpty()) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);

        if (mMaxSize > 0 && list.size() > mMaxSize) {
            // subList is a view of the caller's list; datas takes a copy below, so later
            // changes by the caller do not show through.
            list = list.subList(0, mMaxSize);
        }
        // 如果是未初始化过的，那么为空
        if (datas == null) {
            for (int i = 0; i < list.size(); ++i) {
                View view = getGirdView(i);
                if (view == null) {
                    return;
                }

                // 直接添加
                addView(view, generateDefaultLayoutParams());
            }
        } else {
            // Children are matched by position against the previous count; surplus ones leave the
            // group but stay in viewList for reuse.
            int oldVisibleSize = datas.size();
            int newVisibleSize = list.size();
            // 如过旧的显示数量高于新的显示数量，就移除多余的视图
            if (oldVisibleSize > newVisibleSize) {
                removeViews(newVisibleSize, oldVisibleSize - newVisibleSize);
            }
            // 如果旧的显示数量低于新的显示数量，就增加到指定位置上
            else if (oldVisibleSize < newVisibleSize) {
                for (int i = oldVisibleSize; i < newVisibleSize; ++i) {
                    View view = getGirdView(i);
                    // Without an adapter no view can be made, so the method returns before datas
                    // is replaced or layout is requested.
                    if (view == null) {
                        return;
                    }

                    addView(view, generateDefaultLayoutParams());
                }
            }
        }

        // Replaced after the children are adjusted, so item count and child count agree when
        // layout runs.
        datas = new ArrayList<>(list);

        needDraw = true;

        requestLayout();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positions come from sizes computed in onMeasure, so a measure pass must come first.
        layoutChildrenView();
    }

    public void setAdapter(MultiTalkNineGridViewAdapter<T> mAdapter) {
        // Only the reference is stored; existing children keep their views, and the new adapter
        // binds them at the next layout.
        this.mAdapter = mAdapter;
    }

    public void setGap(int mGap) {
        // No relayout is requested; the new gap applies from the next measure and layout pass.
        this.mGap = mGap;
    }
}
