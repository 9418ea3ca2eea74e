package cn.com.obmenix.pm.manager;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.bean.VoteCreateOptionItem;
import cn.com.obmenix.pm.bean.VoteType;
import cn.com.obmenix.pm.content.msg.MessageManager;
import cn.com.obmenix.pm.protocol.api.VoteApi;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.FileUploadResult;
import cn.com.obmenix.pm.protocol.bean.VoteDetailEntity;
import cn.com.obmenix.pm.protocol.bean.VoteListEntity;
import cn.com.obmenix.pm.protocol.bean.VoteUser;
import cn.com.obmenix.pm.util.PmRxLifecycleSubject;

import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.thefinestartist.utils.preferences.PreferencesUtil;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.converter.gson.NoBodyEntity;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class VoteManager extends AppBaseManager {

    /**
     * Nothing to set up or tear down: all the state this manager uses lives in the preferences
     * read and written by the badge methods.
     */
    @Override
    public void initialize() {

    }

    @Override
    public void release() {

    }

    public VoteManager(String name) {
        super(name);
    }


    /**
     * 投票列表
     */
    public Observable<VoteListEntity> getVoteList2(int currentPage, int pageSize) {
        // userId is always sent. currentPage is left out when -1 is passed, which is how
        // checkNewVotes asks for just the newest vote together with pageSize 1.
        Map<String, Object> params = new HashMap<>();
        params.put("userId", PmApp.currentUserId());
        if (currentPage != -1) {
            params.put("currentPage", currentPage);
        }
        params.put("pageSize", pageSize);
        return PmApp.getInstance().getRetrofit()
                .create(VoteApi.class)
                .getVoteList(params)
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }

    /**
     * Fixed page size for list screens; for example, pageNumber 3 requests currentPage 3 with
     * pageSize 20.
     */
    public Observable<VoteListEntity> getVoteListPage(int pageNumber) {
        return getVoteList2(pageNumber, 20);
    }

    /**
     * 创建投票
     */
    public Observable<Long> createVote2(String voteName, String remark, List<VoteCreateOptionItem> voteOpt, boolean voteCheck, boolean anonymous, Calendar closingTime,
                                       VoteType voteType, String voteGroup, List<String> users, Object annex) {

        // Gathers the local files to upload: the vote attachment when it is passed as a File, and
        // each option's file. An attachment that is already a FileUploadResult is not uploaded
        // again.
        List<File> files = new ArrayList<>();
        if (annex instanceof File) {
            files.add((File) annex);
        }
        // An option file that does not exist on disk is skipped here. If that option also has no
        // annex, the lookup in fileResults later finds nothing and the option is sent without an
        // annex.
        for (VoteCreateOptionItem optionItem : voteOpt){
            if (optionItem.getFile() == null)
                continue;
            if (optionItem.getFile().exists())
                files.add(optionItem.getFile());
        }
        final VoteApi voteApi = PmApp.getInstance().getRetrofit().create(VoteApi.class);
        // Maps each uploaded file's absolute path to its upload result. The JSON step reads it
        // back to attach name, size and url to the vote or the matching option, so both sides must
        // key by the same absolute path.
        final Map<String, FileUploadResult> fileResults = new HashMap<>();
        // Uploads run on the io scheduler, and toList waits for every upload before the vote body
        // is built. With no files, toList emits an empty list, so the vote is still created. An
        // error from any upload ends the chain before createVote is called.
        return Observable.from(files)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<File, Observable<FileUploadResult>>() {
                    @Override
                    public Observable<FileUploadResult> call(File file) {
                        // create RequestBody instance from the file
                        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                        // MultipartBody.Part is used to send also the actual filename
                        MultipartBody.Part partMap = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
                        // Each result is stored under its file's path as it passes through, so
                        // fileResults is complete by the time toList emits.
                        return voteApi.uploadFile(partMap).compose(Transformers.sTransformer())
                                .map(new Func1<FileUploadResult, FileUploadResult>() {
                                    @Override
                                    public FileUploadResult call(FileUploadResult fileUploadResult) {
                                        fileResults.put(file.getAbsolutePath(), fileUploadResult);
                                        return fileUploadResult;
                                    }
                                });
                    }
                }).toList().flatMap(new Func1<List<FileUploadResult>, Observable<Long>>() {
                    @Override
                    public Observable<Long> call(List<FileUploadResult> fileUploadResults) {

                        // remark, voteGroup and users are written only when non-empty; the other
                        // vote fields are always present.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // 投票名称
                            jsonObject.put("voteName", voteName);
                            if (!StringUtils.isEmpty(remark)) {
                                jsonObject.put("remark", remark);
                            }
                            // voteCheck true is sent as the string "1", false as "0".
                            jsonObject.put("voteCheck", voteCheck ? "1" : "0");
                            jsonObject.put("anonymous", anonymous ? "0" : "1");

                            // 当前登录用户
                            jsonObject.put("creator", PmApp.currentUserId());

                            // 结束日期
                            jsonObject.put("closingDateTime", closingTime.getTimeInMillis());

                            // 投票类型
                            jsonObject.put("voteType", voteType.toString());

                            if (!StringUtils.isEmpty(voteGroup)) {
                                jsonObject.put("voteGroup", voteGroup);
                            }
                            if (!CheckUtils.isEmpty(users)) {
                                JSONArray jsonArray = new JSONArray();
                                for (String u : users) {
                                    jsonArray.put(u);
                                }
                                jsonObject.put("users", jsonArray);
                            }

                            // The vote attachment is either an already uploaded FileUploadResult
                            // or a File uploaded above, whose result is found by absolute path.
                            // Either way it is sent as a one-element annexs array.
                            if (annex != null) {
                                JSONArray ajsonArray = new JSONArray();
                                FileUploadResult annexInfo;
                                if (annex instanceof FileUploadResult) {
                                    annexInfo = (FileUploadResult) annex;
                                } else {
                                    annexInfo = fileResults.get(((File) annex).getAbsolutePath());
                                }

                                JSONObject annexObject = new JSONObject();
                                annexObject.put("name", annexInfo.getName());
                                annexObject.put("size", annexInfo.getSize());
                                annexObject.put("url", annexInfo.getUrl());
                                ajsonArray.put(annexObject);
                                jsonObject.put("annexs", ajsonArray);
                            }

                            JSONArray optjs = new JSONArray();
                            // Options keep the order of voteOpt. An option's existing annex wins
                            // over its local file: an option with both set sends the stored annex
                            // and ignores the file's upload result.
                            for (VoteCreateOptionItem opt : voteOpt) {
                                JSONObject jo = new JSONObject();
                                // 名称
                                jo.put("optionName", opt.getOpt());
                                FileUploadResult optAnnex = null;
                                if (opt.getAnnex() != null) {
                                    optAnnex = opt.getAnnex();
                                } else if (opt.getFile() != null) {
                                    optAnnex = fileResults.get(opt.getFile().getAbsolutePath());
                                }
                                if (optAnnex != null) {
                                    JSONObject annexObject = new JSONObject();
                                    annexObject.put("name", optAnnex.getName());
                                    annexObject.put("size", optAnnex.getSize());
                                    annexObject.put("url", optAnnex.getUrl());
                                    jo.put("annex", annexObject);
                                }
                                optjs.put(jo);
                            }
                            jsonObject.put("voteOptions", optjs);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The body is sent as application/json, and the Long that createVote
                        // answers with is passed on to the subscriber on the main thread.
                        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());

                        return PmApp.getInstance().getRetrofit()
                                .create(VoteApi.class)
                                .createVote(requestBody)
                                .compose(Transformers.sTransformer());
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取投票明细
     */
    public Observable<VoteDetailEntity> getVoteDetail2(long id) {
        // Sends the current user id with the vote id; shareVote reuses this call to read the
        // vote's type, group, creator and name.
        return PmApp.getInstance().getRetrofit()
                .create(VoteApi.class)
                .getVoteDetail(PmApp.currentUserId(), id)
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }

    /**
     * 获取人员明细
     */
    public Observable<List<VoteUser>> getVoteUsers2(long id) {
        // Only the vote id is sent here, while the other calls in this class also pass the current
        // user.
        return PmApp.getInstance().getRetrofit()
                .create(VoteApi.class)
                .getVoteUsers(id)
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }

    /**
     * 投票提交
     */
    public Observable<NoBodyEntity> castVote2(long id, List<Long> optionIds) {
        // All picked option ids go in one call, with arguments in the order user, options, vote
        // id.
        return PmApp.getInstance().getRetrofit()
                .create(VoteApi.class)
                .castVote(PmApp.currentUserId(), optionIds, id)
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }

    /**
     * 删除投票
     */
    public Observable<NoBodyEntity> deleteVote2(long id) {
        // Arguments go as vote id then current user id, the reverse of the order getVoteDetail2
        // uses.
        return PmApp.getInstance().getRetrofit()
                .create(VoteApi.class)
                .deleteVote(id, PmApp.currentUserId())
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }

    /**
     * 检查是否有新投票
     */
    public void checkNewVotes() {
        // Fetches the single newest vote and compares its id with lastVoteId. For example, with 40
        // stored, a newest id of 42 stores 42, sets voteNew and posts badge 1, while 38 stores 38,
        // clears voteNew and posts 0. Equal ids leave the stored values alone and repost the badge
        // from voteNew.
        getVoteList2(-1, 1)
                .compose(PmRxLifecycleSubject.bindUntilLogout()).map(new Func1<VoteListEntity, VoteListEntity>() {
            @Override
            public VoteListEntity call(VoteListEntity voteListEntity) {
                long lastVoteId = PreferencesUtil.get("lastVoteId", 0L);
                // An empty list changes nothing and posts no badge.
                if (!CheckUtils.isEmpty(voteListEntity.getVotes())) {
                    if (voteListEntity.getVotes().get(0).getId() > lastVoteId) {
                        PreferencesUtil.put("lastVoteId", voteListEntity.getVotes().get(0).getId());
                        PreferencesUtil.put("voteNew", true);
                        NewExtensionManager.postBadge("native://vote", 1);
                    } else if (voteListEntity.getVotes().get(0).getId() < lastVoteId) {
                        PreferencesUtil.put("lastVoteId", voteListEntity.getVotes().get(0).getId());
                        PreferencesUtil.put("voteNew", false);
                        NewExtensionManager.postBadge("native://vote", 0);
                    } else {
                        NewExtensionManager.postBadge("native://vote", isVoteNew() ? 1 : 0);
                    }
                }
                return voteListEntity;
            }
        }).subscribe(new RxHttpSubscriber<VoteListEntity>() {
            @Override
            public boolean toastError() {
                return false;
            }
        });
    }

    /*
     * 分享投票到内部群
     */
    public void shareVote(long id) {
        // Only votes whose type is neither ALL nor USER are shared as a custom chat message to the
        // vote's group. GROUP goes to a group contact and every other remaining type to a discuss
        // contact.
        getVoteDetail2(id)
                .compose(PmRxLifecycleSubject.bindUntilLogout())
                .subscribe(new RxHttpSubscriber<VoteDetailEntity>() {
                           @Override
                           public void onNext(VoteDetailEntity voteDetail) {
                               super.onNext(voteDetail);
                               if (VoteType.fromString(voteDetail.getVoteType()) != VoteType.ALL &&
                                       VoteType.fromString(voteDetail.getVoteType()) != VoteType.USER) {
                                   JSONObject jsonObject = new JSONObject();
                                   try {
                                       // Creator, name and id travel as one JSON string under the
                                       // extra_vote attribute key.
                                       jsonObject.put("uid", voteDetail.getCreator());
                                       jsonObject.put("subject", voteDetail.getVoteName());
                                       jsonObject.put("voteId", voteDetail.getId());
                                       HashMap<String, String> attributes = new HashMap<>();
                                       attributes.put("extra_vote", jsonObject.toString());
                                       // a notice-type message: the chat draws it as the vote's bubble
                                       MessageManager.sendCustomMessage(Contact.create(voteDetail.getVoteGroup(),
                                               VoteType.fromString(voteDetail.getVoteType()) == VoteType.GROUP
                                                       ? Contact.Type.group : Contact.Type.discuss),
                                               "\u6295\u7968",
                                               PmApp.currentUserId(), attributes);
                                   } catch (JSONException e) {
                                       e.printStackTrace();
                                   }
                               }
                           }

                           @Override
                           public boolean toastError() {
                               return false;
                           }
                       }
                );
        // Called as soon as the detail request is subscribed, not from onNext, so the badge check
        // runs whether or not sharing succeeds.
        checkNewVotes();
    }

    /**
     * Reads the stored flag, which defaults to false when the key has never been written;
     * checkNewVotes uses it when the newest id equals lastVoteId.
     */
    public boolean isVoteNew() {
        return PreferencesUtil.get("voteNew", false);
    }

    /**
     * Unconditional: stores voteId even when it is lower than lastVoteId, unlike updateLastVoteId,
     * which never moves the id back.
     */
    public void markVoteRead(long voteId) {
        PreferencesUtil.put("lastVoteId", voteId);
        PreferencesUtil.put("voteNew", false);
        NewExtensionManager.postBadge("native://vote", 0);
    }

    /** A vote was created (event notice): an id newer than the last one seen lights the workbench badge. */
    public void handleVoteAdd(long voteId) {
        // Ids at or below the stored one are ignored; with 42 stored, an event for 42 changes
        // nothing, so a repeated notice does not relight a cleared badge.
        long lastVoteId = PreferencesUtil.get("lastVoteId", 0L);
        if (voteId > lastVoteId) {
            PreferencesUtil.put("lastVoteId", voteId);
            PreferencesUtil.put("voteNew", true);
            NewExtensionManager.postBadge("native://vote", 1);
        }
    }

    /**
     * Equal ids count here: with 42 stored, an id of 42 or 45 stores it and clears voteNew and the
     * badge, while 40 leaves everything unchanged.
     */
    public void updateLastVoteId(long voteId) {
        long lastVoteId = PreferencesUtil.get("lastVoteId", 0L);
        if (voteId >= lastVoteId) {
            PreferencesUtil.put("lastVoteId", voteId);
            PreferencesUtil.put("voteNew", false);
            NewExtensionManager.postBadge("native://vote", 0);
        }
    }
}
