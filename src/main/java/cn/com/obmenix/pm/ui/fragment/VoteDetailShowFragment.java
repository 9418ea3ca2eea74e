/*
 * Shows one vote's details in a single vertical list: a header with title, remark, creator, status
 * and the first annex, one row per option with a count and progress bar, and a footer with voters
 * and the deadline. The initial entity and voter list come from the arguments set by newInstance
 * and are read in onCreate. onViewCreated builds the adapters, header and footer, then calls
 * renderVote. When a Long matching the current vote id arrives on the "tag_vote_change" bus key,
 * loadVoteDetail fetches the entity, loadVoteUsers then fetches the voters, and renderVote redraws
 * all views from those two fields.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.BaseFragment;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.content.ServerProfile;
import cn.com.obmenix.pm.content.ServerProfileManager;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.FileUploadResult;
import cn.com.obmenix.pm.protocol.bean.VoteDetailEntity;
import cn.com.obmenix.pm.protocol.bean.VoteOptionEntity;
import cn.com.obmenix.pm.protocol.bean.VoteUser;
import cn.com.obmenix.pm.ui.activity.VoteUserListActivity;
import cn.com.obmenix.pm.util.FileOperation;
import cn.com.obmenix.pm.util.GlideUtil;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.common.http.RxHttpSubscriber;
import com.cpiz.android.bubbleview.BubbleTextView;
import com.syrorix.pms.R;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.DateUtils;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.StringUtils;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class VoteDetailShowFragment extends BaseFragment {

  /**
   * Filled by VoteDetailShowFragment_ViewBinding; it is the outer list that holds the header, the
   * option rows and the footer.
   */
  @BindView(R.id.recycler_view)   RecyclerView        optionRecycler;
  private        TextView       voteTitle;
  private        TextView       remarkText;
  private        View           remarkContainer;
  private        TextView       anonymousText;
  private        TextView       voteCheckText;
  private        ImageView      creatorAvatar;
  private        TextView       creatorName;
  private        TextView       createTime;
  private        ImageView      statusImage;
  private        ImageView      annexImage;
  private        TextView       annexName;
  /**
   * Replaced on each successful reload. renderVote and the click listeners read this field at the
   * time they run, not a copy.
   */
  private        VoteDetailEntity voteDetail;
  private        View          votedMarker;
  private        LinearLayout   userLayout;

  /**
   * Wraps optionAdapter so the header and footer views can be added around the option rows. It
   * must exist before addHeader and addFooter run.
   */
  private RecyclerAdapterWithHF headerFooterAdapter;

  /**
   * Sum of every option's count, recomputed in renderVote. It is used as the max of each option's
   * progress bar. For example, counts 2, 3 and 5 give 10, so the option with 3 votes fills 3/10 of
   * its bar.
   */
  private int totalOptionCount;

  private List<VoteUser>                voteUsers;
  private VoteOptionsDetailAdapter      optionAdapter;


  /**
   * Callers must pass an ArrayList, because the list is cast to ArrayList before it is stored. A
   * LinkedList, for example, throws ClassCastException here. The "data" and "users" keys must
   * match the ones read in onCreate.
   */
  public static VoteDetailShowFragment newInstance(VoteDetailEntity result, List<VoteUser> users) {
    VoteDetailShowFragment fragment = new VoteDetailShowFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable("data", result);
    bundle.putParcelableArrayList("users", (ArrayList<? extends Parcelable>) users);
    fragment.setArguments(bundle);
    return fragment;
  }

  private void downloadFile(FileUploadResult mFileUploadResult) {
    // The local file name is the part after the last slash. For example, "/f/2/report.pdf" gives
    // "report.pdf".
    String fileName = mFileUploadResult.getUrl().substring(mFileUploadResult.getUrl().lastIndexOf("/")+1);
    String url = "http://" + ServerProfileManager.getInstance().getCurrentProfile().fullAddress + "/download" + mFileUploadResult.getUrl();
    // Checks the downloader's recorded status for this exact URL and target path in the external
    // cache directory.
    final byte id = FileDownloader.getImpl().getStatus(url, getContext().getExternalCacheDir().getAbsolutePath() + File.separator + fileName);
    File file = new File(getContext().getExternalCacheDir().getAbsolutePath(), fileName);
    // A file is reused only if the downloader marks it completed and it is still on disk.
    // Otherwise it is downloaded again.
    if (id == FileDownloadStatus.completed && file.exists()) {
      FileOperation.openFile(file.getAbsolutePath(), getContext());
      return;
    }
    // Shows a determinate dialog with a maximum of 100, so progress is reported as a whole
    // percent.
    final MaterialDialog dialog = new MaterialDialog.Builder(getContext())
        .progressPercentFormat(NumberFormat.getPercentInstance())
        .title(mFileUploadResult.getName())
        .progress(false, 100)
        .content(R.string.file_download).show();
    // The false flag makes the path a full file path rather than a directory. At most 100 progress
    // callbacks are delivered, and the speed estimate updates no more than every 800 ms.
    FileDownloader.getImpl()
        .create(url)
        .setPath(getContext().getExternalCacheDir().getAbsolutePath() + File.separator + fileName, false)
        .setCallbackProgressTimes(100)
        .setMinIntervalUpdateSpeed(800)
        .setListener(new FileDownloadLargeFileListener() {
          // The context is checked because the fragment may have been detached by the time the
          // download finishes.
          @Override
          public void completed(BaseDownloadTask task) {
            toastMessage("下载成功");
            dialog.dismiss();
            Context context = getContext();
            if (context != null) {
              FileOperation.openFile(task.getTargetFilePath(), context);
            }
          }

          @Override
          public void warn(BaseDownloadTask task) {

          }

          @Override
          public void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
          }

          // The dismiss listener is installed here, once the task exists, so closing the dialog
          // pauses this task by its id.
          @Override
          public void pending(final BaseDownloadTask task, long soFarBytes, long totalBytes) {
            dialog.setMaxProgress((int) totalBytes);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
              @Override
              public void onDismiss(DialogInterface dialog) {
                FileDownloader.getImpl().pause(task.getId());
              }
            });
          }

          // The max is reset to 100 and progress is given as a percent. The check on totalBytes
          // avoids division by zero when the size is unknown. For example, 250 of 1000 bytes shows
          // 25.
          @Override
          public void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
            dialog.setMaxProgress(100);
            if (totalBytes > 0) {
              dialog.setProgress((int) (soFarBytes * 100 / totalBytes));
            }
          }

          // Dismissing the dialog here also fires the pause listener set in pending.
          @Override
          public void error(BaseDownloadTask task, Throwable e) {
            toastMessage(R.string.msg_net_error);
            dialog.dismiss();
          }
        }).start();
  }

  private BubbleTextView myVoteBubble;
  private TextView voterCountText;
  private View voteLayout;

  private TextView    deadlineText;
  private RecyclerView voterRecycler;

  @Override
  public int getLayoutRes() {
    return R.layout.fragment_vote_show;
  }

  /**
   * Inflates the footer (bubble, deadline, voter count and avatar strip) and keeps references for
   * renderVote. It requires headerFooterAdapter to already exist.
   */
  private void addFooter() {
    View footView = getLayoutInflater().inflate(R.layout.layout_head_vote_detail, null);
    myVoteBubble=footView.findViewById(R.id.bubble);
    deadlineText = footView.findViewById(R.id.vote_deadline);
    voterCountText = footView.findViewById(R.id.voter_count);
    voterRecycler = footView.findViewById(R.id.voter_recycler);
    userLayout = footView.findViewById(R.id.users_container);
    votedMarker=footView.findViewById(R.id.voted_marker);
    headerFooterAdapter.addFooter(footView);
  }

  /**
   * Inflates the header and keeps references to its title, remark, hint, creator, status and annex
   * views for renderVote. It requires headerFooterAdapter to already exist.
   */
  private void addHeader() {
    View headView = getLayoutInflater().inflate(R.layout.layout_head_vote_show, null);
    voteTitle = (TextView) headView.findViewById(R.id.vote_title);
    remarkText = (TextView) headView.findViewById(R.id.vote_remark);
    remarkContainer = headView.findViewById(R.id.annex_layout);

    anonymousText = (TextView) headView.findViewById(R.id.anonymous_hint);
    voteCheckText = (TextView) headView.findViewById(R.id.vote_check_hint);
    creatorAvatar = (ImageView) headView.findViewById(R.id.userPhoto);
    creatorName = (TextView) headView.findViewById(R.id.nameTV);
    createTime = (TextView) headView.findViewById(R.id.timeTV);
    statusImage = (ImageView) headView.findViewById(R.id.stateImg);

    voteLayout = headView.findViewById(R.id.vote_layout);
    annexImage = (ImageView) headView.findViewById(R.id.itemImg);
    annexName = (TextView) headView.findViewById(R.id.itemTV);
    headerFooterAdapter.addHeader(headView);
  }

  /**
   * The first step of a reload. The voters are requested only after the detail arrives, so
   * renderVote always sees both new values. The request is dropped when the fragment is destroyed.
   */
  private void loadVoteDetail(final long id) {
    //获取投票详情
    AppClient.getInstance()
        .getVoteManager().getVoteDetail2(id).compose(bindUntilEvent(FragmentEvent.DESTROY))
        .subscribe(new RxHttpSubscriber<VoteDetailEntity >() {
          @Override
          public void onNext(VoteDetailEntity entity) {
            super.onNext(entity);
            voteDetail = entity;
            loadVoteUsers(id);
          }

          @Override
          public void onError(Throwable e) {
            super.onError(e);
            showError();
          }
        });
  }

  /**
   * The second step of a reload. It stores the voter list and redraws. On error, nothing is
   * re-rendered and the previous voter list stays.
   */
  private void loadVoteUsers(final long id) {
    //获取已投票用户
    AppClient.getInstance()
        .getVoteManager().getVoteUsers2(id).compose(bindUntilEvent(FragmentEvent.DESTROY))
        .subscribe(new RxHttpSubscriber<List<VoteUser>>() {
          @Override
          public void onNext(List<VoteUser> result) {
            super.onNext(result);
            voteUsers = result;
            renderVote();
          }

          @Override
          public void onError(Throwable e) {
            super.onError(e);
          }
        });
  }

  /**
   * Fills every header, option and footer view from voteDetail and voteUsers. It is safe to call
   * again on reload because it sets each view's text and state, although some visibilities are
   * only ever switched on.
   */
  private void renderVote(){
    voteTitle.setText(voteDetail.getVoteName());
    if (!StringUtils.isEmpty(voteDetail.getRemark())) {
      remarkContainer.setVisibility(View.VISIBLE);
      remarkText.setVisibility(View.VISIBLE);
      // With no annex, the remark gets a 100 dp minimum height so the block keeps its size without
      // the attachment row.
      if (CheckUtils.isEmpty(voteDetail.getAnnexs())) {
        remarkText.setMinHeight(DimenUtils.dpToPx(100));
      }
      remarkText.setText(voteDetail.getRemark());
    }
    // When getAnonymous() is 0, only a centered count is shown and the avatar strip is hidden.
    // Otherwise the avatars are shown and tapping the count opens the full voter list.
    if (voteDetail.getAnonymous() == 0) {
      userLayout.setGravity(Gravity.CENTER);
      voterRecycler.setVisibility(View.GONE);
      voterCountText.setText(ResourcesUtil.getString(
          R.string.vote_user_anonymous_count, voteUsers.size()));
      votedMarker.setVisibility(View.INVISIBLE);
      anonymousText.setVisibility(View.VISIBLE);
    } else {
      userLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
      votedMarker.setVisibility(View.INVISIBLE);
      voterRecycler.setVisibility(View.VISIBLE);
      // More than three voters uses the display-count string. Three or fewer uses the plain count
      // string.
      if (voteUsers.size() > 3) {
        voterCountText.setText(
            ResourcesUtil.getString(R.string.vote_user_display_count, voteUsers.size()));
      } else {
        voterCountText.setText(
            ResourcesUtil.getString(R.string.vote_user_anonymous_count, voteUsers.size()));
      }
      voterCountText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          VoteUserListActivity.startThs(voteDetail.getId());
        }
      });
    }
    if (!CheckUtils.isEmpty(voteDetail.getAnnexs())) {
      voteLayout.setVisibility(View.VISIBLE);
      // Only the first annex is shown. An image loads inline and opens in the image browser at
      // index 0. Any other file shows its name and downloads on tap.
      final FileUploadResult mFileUploadResult = voteDetail.getAnnexs().get(0);
      ServerProfile serverProfile = ServerProfileManager.getInstance().getCurrentProfile();
      if (FileOperation.isImage(mFileUploadResult.getName())) {
        final String url = "http://" + serverProfile.fullAddress + "/download" + mFileUploadResult.getUrl();
        GlideUtil.loadImage(url,annexImage,
            R.drawable.bga_pp_ic_holder_light, R.drawable
            .img_load_error);
        voteLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            ArrayList<String> list=new ArrayList<>();
            list.add(url);
            FileOperation.openImageBrowser(list, 0, getContext());
          }
        });
      } else {
        annexName.setText(mFileUploadResult.getName());
        // The annex is stored in the view's tag, and the click handler reads it back from there.
        voteLayout.setTag(mFileUploadResult);
        voteLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            downloadFile((FileUploadResult) voteLayout.getTag());
          }
        });
      }
    }

    GlideUtil.loadAvatar(voteDetail.getCreator(), creatorAvatar);

    // The vote counts as closed once the current time in milliseconds passes the closing time.
    if (System.currentTimeMillis() > voteDetail.getClosingDateTime()) {
      statusImage.setImageResource(R.drawable.ic_closed);
    } else {
      statusImage.setImageResource(R.drawable.ic_open);
    }
    creatorName.setText(ContactNameHelper.getUserDisplayName(voteDetail.getCreator()));
    createTime.setText(DateUtils.formatDate(voteDetail.getCreateTime(),
        "yyyy-MM-dd HH:mm:ss"));

    // The total is reset before summing, so a reload does not add to the previous value.
    totalOptionCount = 0;
    for (VoteOptionEntity option : voteDetail.getVoteOptions()) {
      totalOptionCount += option.getOptionCount();
    }

    // The current user has voted if any voter's id equals PmApp.currentUserId(). The loop checks
    // every entry and does not stop at a match.
    boolean voted = false;
    if (!CheckUtils.isEmpty(voteUsers)) {
      for (VoteUser user : voteUsers) {
        if (TextUtils.equals(user.getUserId(), PmApp.currentUserId())) {
          voted = true;
        }
      }
    }
    if (voted) {
      votedMarker.setVisibility(View.VISIBLE);
      myVoteBubble.setVisibility(View.VISIBLE);
    }

    // A vote-check value of 1 selects the multi-choice label. Any other value selects
    // single-choice.
    voteCheckText.setText(
        voteDetail.getVoteCheck() == 1 ? R.string.vote_check_type_multi : R.string.vote_check_type_single);
    deadlineText.setText(ResourcesUtil.getString(R.string.vote_terminate_time) + ": " +
        DateUtils.formatDate(voteDetail.getClosingDateTime(), "yyyy-MM-dd HH:mm:ss"));
    // The strip shows at most four avatars. For example, six voters show the first four, and
    // tapping any avatar opens the full list.
    VoteUserAdapter adapter = new VoteUserAdapter(getContext(),
        voteUsers.size() > 4 ? voteUsers.subList(0, 4) : voteUsers);
    RecyclerAdapterWithHF rad = new RecyclerAdapterWithHF(adapter){
      @Override
      public void onItemClick(RecyclerView.ViewHolder v, int pos) {
        super.onItemClick(v, pos);
        VoteUserListActivity.startThs(voteDetail.getId());
      }
    };
    voterRecycler.setAdapter(rad);
    // Options are swapped in last, after totalOptionCount is set, because binding reads it as each
    // bar's max.
    optionAdapter.swapItemsNotify(voteDetail.getVoteOptions());
  }

  /**
   * Restores the entity and voters passed to newInstance, then listens on the main thread for
   * vote-change ids. A matching id triggers a full reload.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    if (bundle != null) {
      voteDetail = bundle.getParcelable("data");
      voteUsers = bundle.getParcelableArrayList("users");
    }

    RxBusBuilder.create(Long.class).withBound(this)
        .withKey("tag_vote_change").withMode(RxBusMode.Main)
        .subscribe(new Consumer<Long>() {
          @Override
          public void accept(Long aLong) throws Exception {
            if (voteDetail != null && voteDetail.getId() == aLong) {
              loadVoteDetail(aLong);
            }
          }
        });
  }

  /**
   * Releases the bus subscriptions registered with withBound(this) in onCreate.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    RxDisposableManager.unsubscribe(this);
  }

  /**
   * The order matters: optionAdapter and headerFooterAdapter are created first, then the header
   * and footer are added, then the adapter is attached. renderVote runs last because it writes
   * into the header and footer views.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    LinearLayoutManager manager = new LinearLayoutManager(getContext());
    manager.setOrientation(LinearLayoutManager.VERTICAL);
    optionRecycler.setLayoutManager(manager);
    optionRecycler.setBackgroundColor(ResourcesUtil.getColor(R.color.shape));
    optionAdapter = new VoteOptionsDetailAdapter(getContext(), new ArrayList<VoteOptionEntity>());
    headerFooterAdapter = new RecyclerAdapterWithHF(optionAdapter) {
      @Override
      public void onItemClick(RecyclerView.ViewHolder v, int pos) {
        super.onItemClick(v, pos);
        VoteOptionEntity optionEntity = optionAdapter.getItem(pos);
        // A voter list for an option opens only if the option has votes and getAnonymous() is not
        // 0.
        if (optionEntity.getOptionCount() != 0 && voteDetail.getAnonymous() != 0) {
          VoteUserListActivity.startThs(voteDetail.getId(), optionEntity.getId(),
              optionEntity.getOptionName());
        }
      }
    };
    addHeader();
    addFooter();
    optionRecycler.setAdapter(headerFooterAdapter);

    LinearLayoutManager manager2 = new LinearLayoutManager(getContext());
    manager2.setOrientation(LinearLayoutManager.HORIZONTAL);

    // The avatar strip uses transparent 3 dp dividers and none around a header or footer.
    SimpleItemDecoration decoration = new SimpleItemDecoration();
    decoration.setColorDrawable(Color.TRANSPARENT);
    decoration.setDivideMode(1);
    decoration.setStrokeWidth(DimenUtils.dpToPx(3));
    decoration.showHeaderDecoration(false);
    decoration.showFooterDecoration(false);

    voterRecycler.setLayoutManager(manager2);
    voterRecycler.addItemDecoration(decoration);
    renderVote();
  }

  
  /**
   * Renders each voter as a 30 x 30 dp ImageView showing the avatar for that user id.
   */
  private class VoteUserAdapter extends BaseViewAdapter<VoteUser> {

    public VoteUserAdapter(Context context, List<VoteUser> datas) {
      super(context, datas);
    }

    @Override
    public void onBindViewHolder(CacheViewHolder holder, int position) {
      VoteUser user = getItem(position);
      GlideUtil.loadAvatar(user.getUserId(), (ImageView) holder.itemView);
    }

    @Override
    public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      ImageView iv = new ImageView(VoteDetailShowFragment.this.getContext());
      iv.setLayoutParams(new ViewGroup.LayoutParams(DimenUtils.dpToPx(30),
          DimenUtils.dpToPx(30)));
      return new CacheViewHolder(iv);
    }
  }

  /**
   * Binds each option's name, vote count and progress bar, plus an optional annex image that opens
   * in the image browser.
   */
  private class VoteOptionsDetailAdapter extends BaseViewAdapter<VoteOptionEntity> {

    public VoteOptionsDetailAdapter(Context context, List<VoteOptionEntity> datas) {
      super(context, datas);
    }

    @Override
    public void onBindViewHolder(CacheViewHolder holder, int position) {
      VoteOptionEntity optionEntity = getItem(position);
      TextView textView = holder.textView(R.id.option_name);
      TextView countText = holder.textView(R.id.option_count);
      ImageView imageView = (ImageView) holder.view(R.id.option_image);
      textView.setText(optionEntity.getOptionName());
      countText.setText(String.valueOf(optionEntity.getOptionCount()));
      ProgressBar progressBar = (ProgressBar) holder.view(R.id.proportion);
      // The bar max comes from the outer totalOptionCount, so each bar shows that option's share
      // of all votes.
      progressBar.setMax(totalOptionCount);
      progressBar.setProgress(optionEntity.getOptionCount());
      if (optionEntity.getAnnex() != null) {
        imageView.setVisibility(View.VISIBLE);
        final String url =
            "http://" + ServerProfileManager.getInstance().getCurrentProfile().fullAddress + "/download" +
                optionEntity.getAnnex().getUrl();
        // The URL is kept on the view's tag, and the click handler reads it from the tapped view.
        imageView.setTag(R.id.tag_one, url);
        GlideUtil.loadImage(url, imageView,
            R.drawable.bga_pp_ic_holder_light, R.drawable.img_load_error);
        imageView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            ArrayList<String> list=new ArrayList<>();
            list.add((String) v.getTag(R.id.tag_one));
            FileOperation.openImageBrowser(list,0,VoteDetailShowFragment.this.getContext());
          }
        });
      } else {
        imageView.setVisibility(View.GONE);
      }
    }

    @Override
    public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new CacheViewHolder(createView(parent, R.layout.layout_vote_detail_option));
    }
  }
}
