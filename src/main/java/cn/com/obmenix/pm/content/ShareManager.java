/*
 * Turns content handed to the app by other apps, or forwarded from inside it, into a list of
 * outgoing messages, then copies and sends them to chosen chats. handleIncomingIntent is the entry
 * point: dispatchSendAction routes system share intents by action and MIME type to the parse
 * methods, and each parse method fills a Message and appends it to the shared messages list. The
 * confirm methods show a preview dialog built by buildPreviewView, and on OK run buildCopyFor once
 * per chosen chat for every message before MessageService sends them. reset must run between
 * shares, since every parse method appends to the same list. The sharing flag and listener,
 * guarded by lock, are used by the preview's link check.
 */
package cn.com.obmenix.pm.content;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.NullObject;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.content.Message.Attachment;
import cn.com.obmenix.pm.content.msg.MessageBuilder;
import cn.com.obmenix.pm.content.msg.TextProcessor;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.ManagerProvider;
import cn.com.obmenix.pm.manager.NewDiscussManager;
import cn.com.obmenix.pm.net.SeqGenerator;
import cn.com.obmenix.pm.protocol.api.PmApi;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.service.MessageService;
import cn.com.obmenix.pm.ui.activity.ChatsActivity;
import cn.com.obmenix.pm.ui.nineavatar.NineAvatar;
import cn.com.obmenix.pm.ui.view.ExpandableTextView;
import cn.com.obmenix.pm.util.FileOperation;
import cn.com.obmenix.pm.util.GlideUtil;
import cn.com.obmenix.pm.util.PmRxLifecycleSubject;
import cn.com.obmenix.pm.util.PmUtils;
import cn.com.obmenix.pm.util.ShareUtil;
import cn.com.obmenix.pmsdk.ToastUtil;
import cn.com.obmenix.util.MyLog;
import cn.com.obmenix.util.TimeHelper;
import cn.com.obmenix.util.Utils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.common.http.Transformers;
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.michaelflisar.rxbus2.RxBus;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.AppUtils;
import com.yuyh.library.photo.TConstant;
import com.yuyh.library.photo.TUriParse;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import retrofit2.Response;

import rx.Observable;

import timber.log.Timber;

/**
 * 处理分享的内容
 */
public class ShareManager {

    /**
     * Log tag used by MyLog and Timber calls throughout the class.
     */
    private static final String TAG = "ShareManager";

    /**
     * Holds the instance that getInstance creates on first use. It is public, so any code can read
     * or replace it.
     */
    public static ShareManager instance;

    /**
     * Messages gathered from the current share. The parse methods and loadInternalMessages append
     * to it, the preview and confirm methods read it, and reset clears it.
     */
    public ArrayList<Message> messages = new ArrayList<>();
    /**
     * True when the messages were forwarded from inside the app. It changes the preview text, the
     * remote path and upload state chosen in buildCopyFor, and what confirmShareToChat does after
     * sending.
     */
    public boolean internal = false;
    public boolean sharing; // 是否正在分享
    /**
     * Guards sharing and the listener callback together, so finishDownload clears the flag and
     * notifies in one step.
     */
    public final Object lock = new Object();// 同步锁, 用于标记下载线程是否已经执行完毕
    /**
     * Called by finishDownload once the preview's HEAD request for a shared link ends, whatever
     * its outcome.
     */
    public DownloadShareInfoListener listener;

    /**
     * MIME type of the current share. dispatchSendAction sets it from the intent, saveBase64Image
     * overwrites it with "image/<subtype>", and reset clears it.
     */
    public String mimeType;

    /**
     * Creates the instance on the first call and returns the stored one after that. There is no
     * locking, so the first calls should come from one thread.
     */
    public static final ShareManager getInstance() {
        if(instance == null)
            instance = new ShareManager();

        return instance;
    }

    /**
     * 判断是否是以 base64 方式保存的文件
     */
    public final boolean saveBase64Image(String body, Context context, Message message) {
        // data:image/png;base64,xxxx 这种形式

        String formatRegex = "^data:image/([^,]*);base64,(.*)";
        // group(1) is the image subtype after "image/" and group(2) is the Base64 payload. For
        // "data:image/png;base64,AAAA" they are "png" and "AAAA".
        Pattern pattern = Pattern.compile(formatRegex);
        Matcher matcher = pattern.matcher(body);

        // this is a image file
        if (matcher.matches()) {
            // A payload that Base64 cannot decode returns false, so parseTextIntent falls back to
            // keeping the raw text as the body.
            byte[] data;
            try {
                data = Base64.decode(matcher.group(2), Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
            try {
                // prepare file name
                String filename;
                // parseTextIntent has already copied EXTRA_SUBJECT into message.subject, so a
                // shared subject becomes the file name.
                if (TextUtils.isEmpty(message.subject)) { // no file name set
                    // With no subject, the file is named by the current local time in the pattern
                    // yyyy-MM-dd_HHmmss, so two shares in the same second get the same name.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
                    filename = format.format(Calendar.getInstance().getTime());
                } else // encode subject as filename
                    filename = Uri.encode(message.subject);

                // write file
                final File imgFile = new File(PmApp.fileDir + filename + "." + matcher.group(1));
                // Rejects any target whose canonical path falls outside PmApp.fileDir and writes
                // nothing. PmApp.fileDir is concatenated directly with the name, so it must end
                // with a separator.
                if (!isInsideDir(imgFile, new File(PmApp.fileDir)))
                    return false;
                // Closes the stream in the finally block even when the write fails. The
                // IOException is then caught below and turns into false.
                FileOutputStream streamWriter = new FileOutputStream(imgFile);
                try {
                    streamWriter.write(data);
                } finally {
                    streamWriter.close();
                }

                // Set before attachFile so the share's MIME type reflects the saved image rather
                // than the intent's type.
                mimeType = "image/" + matcher.group(1);
                // Goes through attachFile, so a supported image gets its {guid} tag added to the
                // body, and the body stays otherwise unset.
                attachFile(Uri.fromFile(imgFile), context, message);

                return true;

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;

            } catch (java.io.IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    /**
     * Checks containment on canonical paths so ".." segments and symlinks are resolved first. The
     * base gets a trailing separator so a sibling such as "/x/files2" does not match "/x/files".
     */
    private static boolean isInsideDir(File file, File dir) throws java.io.IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator))
            base += File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * 将附件添加到 body 中, 对类型做了区分
     */
    public final void attachFile(Uri uri, Context context, Message message) {
        
        // Files served by the app's own FileProvider need TUriParse. Every other URI is resolved
        // by FileUtils. If neither yields a path, the method adds nothing, and dispatchSendAction
        // then drops the message because it has no attachment.
        String local = null;
        if (TextUtils.equals(uri.getAuthority(), TConstant.getFileProviderName(context))) {
            local = TUriParse.parseOwnUri(context, uri);
        } else {
            local = FileUtils.getPath(context, uri);
        }

        if (local != null) {
            File file = new File(local);
            String filename = file.getName();

            // filename ext
            int index = filename.lastIndexOf(".");
            // Uses the text after the last dot. For "report.v2.pdf" the extension is "pdf". A name
            // with no dot gets the literal string "null" as its format.
            String filenameExt = index == -1 ? "" : filename.substring(index + 1);

            String guid = UUID.randomUUID().toString();

            Attachment attach = new Attachment();
            attach.progress = 0;
            // Unlike attachLocalFile, the path stored here keeps a trailing "/" after the parent
            // directory.
            attach.path = file.getParent() + "/";
            attach.name = filename;
            attach.format = TextUtils.isEmpty(filenameExt) ? "null" : filenameExt;
            attach.size = (int) file.length();
            attach.guid = guid;
            attach.time = 0;
            attach.ftresult = Attachment.FtResult.INPROGRESS;
            attach.direction_upload = true;
            message.addAttachment(attach);

            // Only file types that can be shown inline get a {guid} tag in the body. Common files
            // are carried only as attachments, with no body marker.
            if (FileOperation.isSupportedFileType(local)) {// 可自动显示的文件类型
                attach.ftType = Attachment.FtType.AUTODISPLAY;

                // 将 body 的所有附件的 GUIDS 写入到 body 中, 以便和附件一一对应
                if (message.body == null)
                    message.body = "{" + guid + "}";
                else
                    message.body += ("{" + guid + "}");

            } else
                attach.ftType = Attachment.FtType.COMMON; // 普通文件

        }
    }

    /**
     * Clears the gathered messages, the sharing flag and the MIME type. It leaves internal and
     * listener as they are, and handleIncomingIntent overwrites internal on its next call.
     */
    public void reset() {
        this.messages.clear();

        synchronized(lock) {
            this.sharing = false;
        }

        this.mimeType = null;
    }

    /**
     * 将收到的 intent 转为信息
     */
    public void handleIncomingIntent(Activity activity, Intent intent) {
        // A null intent adds nothing, so the message list keeps whatever it already held.
        if(intent == null)
            return;

        // Three routes in order of priority: messages forwarded from inside the app, messages
        // passed on after a login step, and otherwise a system share intent. The first two both
        // read a parcelable list under "msg".
        internal = intent.getBooleanExtra("share_internal", false);
        boolean afterLogin = intent.getBooleanExtra("share_after_login", false);
        if(internal)
            loadInternalMessages(intent);
        else
        if (afterLogin) {// 和内部的消息转发处理方式相类似
            // Unlike loadInternalMessages, there is no null check here, so this route expects the
            // "msg" extra to be present.
            final ArrayList<Message> msgs = intent.getParcelableArrayListExtra("msg");
            messages.addAll(msgs);
        } else
            dispatchSendAction(activity, intent);
    }

    public ArrayList<Message> getMessages() {
        return messages;
    }

    public boolean isInternal() {
        return internal;
    }

    /**
     * 从系统的分享中解析出网页相关信息
     */
    public final void parseUrlIntent(Intent intent, Message message) {
        // The title comes from the "title" extra if present, else EXTRA_SUBJECT. The summary falls
        // back from "summary" to EXTRA_TEXT and then to "content".
        String urlStr = intent.getStringExtra("url");// 链接
        String title = intent.hasExtra("title") ? intent.getStringExtra("title") : intent.getStringExtra(Intent.EXTRA_SUBJECT);// 标题
        String summary = intent.getStringExtra("summary");// 摘要
        if(StringUtils.isEmpty(summary)) {
            // 没有摘要时依次取 EXTRA_TEXT 和 "content"
            summary = intent.getStringExtra(Intent.EXTRA_TEXT);
            if(StringUtils.isEmpty(summary))
                summary = intent.getStringExtra("content");
        }

        try {
            // Fetches and parses the page over the network with a 5000 ms timeout, blocking the
            // calling thread. Any failure, including a null or malformed URL, goes to the catch.
            Document doc = Jsoup.parse(new URL(urlStr), 5000);

            String pageTitle = doc.head().select("title").text();// 标题

            // 分析图片, 默认拿第一张图片作为缩略图
            ArrayList<Element> imgs = doc.select("img");
            String imageUrl = null;
            if(imgs.size() > 0) {
                // Only the first img element is used, and "abs:src" resolves a relative src
                // against the page URL.
                Element img = imgs.get(0);
                imageUrl = img.attr("abs:src");
            }

            message.url = urlStr;

            String shareTitle;
            if(!StringUtils.isBlank(title))
                shareTitle = title;
            else
                shareTitle = StringUtils.isEmpty(pageTitle) ? null : pageTitle;

            // 综合产生业务方需要的文本信息
            message.putExtra("extra_type_share", ShareUtil.buildShareJson(imageUrl, shareTitle, StringUtils.isBlank(summary) ? null
                    : summary));
            // The body is the caller's title when one is given, otherwise the URL itself.
            message.body = StringUtils.isEmpty(title) ? urlStr : title;

        } catch (Exception e) {
            // When the fetch fails, the message gets only the URL as its body, with no share extra
            // and no url field.
            Timber.tag("ShareManager").d(e);
            message.body = urlStr;
        }

        // The message is appended whether or not the page fetch succeeded.
        messages.add(message);
    }

    /**
     * 解析titlt, text, stream
     */
    public final void parseTextIntent(Intent intent, Context context, Message message) {
        // Stored as the subject before anything else, because saveBase64Image uses it as the file
        // name.
        String title = intent.getStringExtra(Intent.EXTRA_SUBJECT);// 标题

        message.subject = title;

        // 文字
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);

        if (!TextUtils.isEmpty(text)) {
            // Text that starts with "data:" is tried as an inline Base64 image. If saving it
            // fails, the text itself becomes the body.
            if(text.startsWith("data:")) {
                if(!saveBase64Image(text, context, message))// 将 base64 方式的图片转存为附件
                    message.body = text;

            } else {
                // 如果文字信息中包含了链接, 则将其封装为网页信息
                String regex = "((https?|ftp)(:\\/\\/[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+))";
                // Only the first http, https or ftp link in the text is used.
                final Pattern pattern = Pattern.compile(regex);
                final Matcher matcher = pattern.matcher(text);
                if(matcher.find()) {
                    String urlStr = matcher.group();
                    try {
                        // Same page fetch as parseUrlIntent, with a 5000 ms timeout on the calling
                        // thread.
                        Document doc = Jsoup.parse(new URL(urlStr), 5000);

                        String pageTitle = doc.head().select("title").text();// 标题

                        ArrayList<Element> imgs = doc.select("img");
                        String imageUrl = null;
                        if(imgs.size() > 0) {
                            Element img = imgs.get(0);
                            imageUrl = img.attr("abs:src");
                        }

                        message.url = urlStr;
                        // The page title is used only when the intent gave no subject.
                        if(StringUtils.isEmpty(title))
                            // 取网页title
                            title = StringUtils.isEmpty(pageTitle) ? null : pageTitle;

                        // 综合产生业务方需要的文本信息
                        message.putExtra("extra_type_share", ShareUtil.buildShareJson(imageUrl, title, text.replace(urlStr, "")));
                        message.body = text;// body 不变

                    } catch (Exception e) {
                        Timber.tag("ShareManager").d(e);
                        message.body = text;// body 不变
                    }
                } else
                    message.body = text;
            }
        }

        // stream
        Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);

        // A stream extra is attached alongside any text, so one message can carry both.
        if (uri != null) {
            attachFile(uri, context, message);
        }

        // The message is kept only if it ended up with a body or an attachment.
        if(!TextUtils.isEmpty(message.body) || message.hasAttachments()) {
            messages.add(message);
        }
    }

    /**
     * 解析图片
     */
    public final void parseImageIntent(final Activity activity, Intent intent, Message message) {
        // stream
        Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);

        // With no stream there is nothing to send, so the user sees a toast on the UI thread and
        // the share activity closes.
        if (uri == null) {
            AppUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showLongResource(AppUtils.getAppContext(), R.string.share_un_know_type);
                }
            });
            activity.finish();
            return;
        }

        // FileUtils is tried first, and its result is replaced when the URI belongs to the app's
        // own FileProvider. The order matches the choice made in attachFile.
        String path = FileUtils.getPath(activity, uri);
        if (TextUtils.equals(uri.getAuthority(), TConstant.getFileProviderName(activity))) {
            path = TUriParse.parseOwnUri(activity, uri);
        }
        MyLog.debug(TAG, "path:" + path);
        // An unresolvable path shows a failure dialog and leaves the activity open, and no message
        // is added.
        if (path == null) {
            new MaterialDialog.Builder(activity)
                    .title(R.string.pmISharingFailed)
                    .content(R.string.pmUnsupportFormat)
                    .positiveText(R.string.close)
                    .show();
            return;
        }

        // 文字作为文件发送备注
        String[] share = new String[] {intent.getStringExtra(Intent.EXTRA_TITLE), // 标题
                intent.getStringExtra(Intent.EXTRA_SUBJECT), // subject
                intent.getStringExtra(Intent.EXTRA_TEXT) // text
        };

        for (String textExtra : share) {
            if (!TextUtils.isEmpty(textExtra)) {
                if (textExtra.startsWith("http://") || textExtra.startsWith("https://")) {
                    message.url = textExtra;
                } else if (TextUtils.isEmpty(message.body)) {
                    message.body = textExtra;
                } else {
                    message.body += ("; " + textExtra);
                }
            }
        }

        // The image is copied into the app's file directory, and that helper appends the message
        // to the list.
        attachLocalFile(new File(path), message);
    }

    /**
     * 解析名片
     */
    public final void parseContactIntent(Context context, Intent intent, Message message) {
        // stream
        final Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // A vCard share with no stream is dropped without adding a message.
        if (uri == null)
            return;

        if(uri.toString().startsWith("file://"))
            parseTextIntent(intent, context, message);// 识别为text
        else // 获取 contact 的相关信息
        {
            final ContentResolver resolver = context.getContentResolver();
            final Cursor cursor = resolver.query(uri, null, null, null, null);
            if (cursor == null)
                return;

            // 获取所有的联系信息写入 body 中
            StringBuilder sb = new StringBuilder();
            boolean added = false;
            // Only the first row of the queried URI is read, and its _ID is then used to look up
            // all phone rows of that contact.
            if (cursor.moveToFirst()) {
                // 得到ID
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                Cursor phone = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] {contactId}, null);

                while (phone != null && phone.moveToNext()) {
                    int type = phone.getInt(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    String phoneNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String name = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                    // The display name is written once, from the first phone row. A contact with
                    // no phone rows therefore leaves the body empty, and the message is still
                    // added.
                    if (!added) {
                        sb.append(name);
                        added = true;
                    }

                    // Each number goes on its own line with a localized type label. Types not
                    // listed in the switch get no label. For a mobile number 123 of "Ann", the
                    // body is "Ann\n" followed by the mobile label and "123".
                    sb.append("\n");
                    switch (type) {
                        case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                            MyLog.debug(TAG, name + "-home number: " + phoneNumber);
                            sb.append(PmUtils.getAppString(R.string.pmHomePhoneNumber));
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                            MyLog.debug(TAG, name + "-mobile number: " + phoneNumber);
                            sb.append(PmUtils.getAppString(R.string.pmMobilePhoneNumber));
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                            MyLog.debug(TAG, name + "-work number: " + phoneNumber);
                            sb.append(PmUtils.getAppString(R.string.pmCompanyPhoneNumber));
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                            MyLog.debug(TAG, name + "-home fax number: " + phoneNumber);
                            sb.append(PmUtils.getAppString(R.string.pmHomeFaxNumber));
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                            MyLog.debug(TAG, name + "-work fax number: " + phoneNumber);
                            sb.append(PmUtils.getAppString(R.string.pmWorkFaxNumber));
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                            MyLog.debug(TAG, name + "-other number: ", phoneNumber);
                            sb.append(PmUtils.getAppString(R.string.pmOtherPhoneNumber));
                            break;
                    }

                    sb.append(phoneNumber);
                }

                if (phone != null)
                    phone.close();
            }
            cursor.close();

            message.body = sb.toString();
            messages.add(message);
        }
    }

    // 将本地的文件拷贝至本机
    public final void attachLocalFile(File src, final Message message) {
        // The source file is copied rather than referenced, so the attachment stays readable after
        // the sharing app's URI permission ends.
        String filename = src.getName();

        // filename ext
        int index = filename.lastIndexOf(".");
        // A name with no dot is treated as a JPEG. The copy is renamed to the current time plus
        // the extension, so "IMG" becomes "<time>.jpg".
        String filenameExt = index == -1 ? "jpg" : filename.substring(index + 1);

        filename = TimeHelper.getInstance().getCurrentTime() + "." + filenameExt;

        final String localFile = PmApp.fileDir + filename;

        File dest = new File(localFile);
        // The destination's parent directory and file are created before copying.
        FileOperation.ensureFilesExist(dest.getParentFile(), dest);
        FileOperation.copyFile(src.getAbsolutePath(), localFile);

        String guid = UUID.randomUUID().toString();
        // Unlike attachFile, a space separates the tag from existing text. For body "T" the result
        // is "T {guid}".
        if (TextUtils.isEmpty(message.body))
            message.body = "{" + guid + "}";
        else
            message.body += (" {" + guid + "}");

        Attachment attach = new Attachment();
        attach.progress = 0;
        // The path here is PmApp.fileDir as it is, without the "/" that attachFile appends.
        attach.path = PmApp.fileDir;
        attach.name = filename;
        attach.format = filenameExt;
        attach.size = (int) new File(localFile).length();
        attach.guid = guid;
        attach.time = 0;
        // The attachment is always marked as displayable, whatever the file type, because this
        // path is reached from image shares.
        attach.ftType = Attachment.FtType.AUTODISPLAY;
        attach.ftresult = Attachment.FtResult.INPROGRESS;
        attach.direction_upload = true;
        message.addAttachment(attach);

        messages.add(message);
    }

    /**
     * 加载应用内部转发的消息
     */
    @SuppressWarnings("unchecked")
    public void loadInternalMessages(Intent intent) {
        // A missing "msg" list is ignored and the existing messages are kept.
        final ArrayList<Message> msgs = intent.getParcelableArrayListExtra("msg");
        if(msgs == null)
            return;

        messages.addAll(msgs);
    }

    /**
     * 多选会话
     */
    public void confirmShareToChats(final Activity activity, final List<Contact> contacts, final Runnable callback) {
        // On OK, every gathered message is copied once for each chosen chat. Discussion chats
        // where the user cannot speak are skipped and counted, and the count is returned as
        // failCount.
        new MaterialDialog.Builder(activity)
                .title((R.string.pmChoose))
                .customView(buildPreviewView(activity, contacts), true)
                .positiveText(R.string.ok)
                .positiveColor(ContextCompat.getColor(activity, R.color.actionbar_background_color))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Observable.fromCallable(new Callable<Integer>() {
                            @Override
                            public Integer call() throws Exception {
                                final List<Message> messages = new ArrayList<>();
                                final String userId = PmApp.getCurrentUserId();
                                int i = 0;
                                // With 3 chats of which one is muted and 2 messages, this builds 4
                                // copies and returns 1, which triggers the toast.
                                for(Contact contact : contacts) {
                                    // 无法在该讨论组发言时跳过, 并计数
                                    if (contact.type == Contact.Type.discuss && !AppClient.getInstance().getNewDiscussManager().canSpeak(contact.id)) {
                                        i++;
                                        continue;
                                    }

                                    // getMessages() is the outer class's list. The local messages
                                    // variable shadows the field in this callback, so the two are
                                    // different lists.
                                    for (int j = 0; j < getMessages().size(); j++) {
                                        Message message = getMessages().get(j);
                                        message = buildCopyFor(message, contact, userId);

                                        Timber.tag(TAG).d("shareTomultiChat: " + message.opaqueTimestamp);
                                        messages.add(message);
                                    }
                                }

                                // All copies for all chats are handed over in one call after the
                                // loop.
                                MessageService.sendMessagesAsync(messages);
                                return i;
                            }
                        })
                        .compose(Transformers.switchSchedulers())
                        .compose(PmRxLifecycleSubject.bindUntilLogout())
                        .subscribe(new SimpleSubscriber<Integer>() {
                            @Override
                            public void onNext(Integer failCount) {
                                super.onNext(failCount);
                                // The callback runs after the toast check, whether or not any chat
                                // was skipped.
                                if(failCount > 0) {
                                    ToastUtil.showLong(activity, ResourcesUtil.getString(R.string.pmStopSend_Alert, failCount));
                                }
                                if(callback != null) {
                                    callback.run();
                                }
                            }
                        });
                    }
                }).negativeText(R.string.cancel)
                .negativeColor(ContextCompat.getColor(activity, R.color.alternative))
                .build()
                .show();
    }

    /**
     * 单选会话
     */
    public void confirmShareToChat(final Activity activity, final String id, final Contact.Type type) {
        // A muted discussion is refused with a toast before any dialog opens.
        if (type == Contact.Type.discuss && !AppClient.getInstance().getNewDiscussManager().canSpeak(id)) {
            ToastUtil.showShortResource(activity, R.string.pmTalkLimited);
            return;
        }

        new MaterialDialog.Builder(activity)
                .title((R.string.pmChoose))
                .customView(buildSingleContactPreview(activity, id, type), true)
                .positiveText(R.string.ok)
                .positiveColor(ContextCompat.getColor(activity, R.color.actionbar_background_color))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        final List<Message> msgs = new ArrayList<>();

                        final String userId = PmApp.getCurrentUserId();
                        for(Message message : getMessages()) {
                            // Contact.create builds a contact from the id and type alone, which is
                            // all buildCopyFor reads apart from the secret-contact check.
                            message = buildCopyFor(message, Contact.create(id, type), userId);

                            Timber.tag(TAG).d("clickToChat: " + message.opaqueTimestamp);
                            msgs.add(message);
                        }

                        MessageService.sendMessagesAsync(msgs);
                        // Internal forwards announce success, post an event on the
                        // "tag_share_to_user_with_finish" key, and close the activity. External
                        // shares open the target chat, passing its id and the type's string form.
                        if (internal) { // 内部的消息, 转发后直接结束
                            ToastUtil.showShortResource(activity, R.string.pmForwardSuccess);
                            RxBus.get().withKey("tag_share_to_user_with_finish").send(NullObject.EMPTY);
                            activity.finish();
                        } else {
                            final Intent intent = new Intent();
                            final Bundle bundle = new Bundle();
                            bundle.putString("id", id);
                            bundle.putString("type", type.toString());
                            intent.putExtras(bundle);
                            intent.setClass(activity, ChatsActivity.class);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    }
                })
                .negativeText(R.string.cancel)
                .negativeColor(ContextCompat.getColor(activity, R.color.alternative))
                .build()
                .show();

        MyLog.debug("shareActivity.clickToChat.id", id);
    }

    /**
     * 为指定会话复制一条待发送的消息
     */
    public final Message buildCopyFor(Message message, Contact contact, String userId) {
        // Builds a fresh outgoing message addressed to the contact, a user through setTo and a
        // group or discussion through setGid, stamped with the current time and a new sequence id.
        // The text fields are copied from the source.
        MessageBuilder builder = new MessageBuilder();
        builder.setDirection(0);
        builder.setFrom(userId);
        builder.setType(contact.type);
        builder.setTime(TimeHelper.getInstance().getCurrentTime());
        if (contact.type == Contact.Type.user) {
            builder.setTo(contact.id);
        } else {
            builder.setGid(contact.id);
        }

        Message copy = builder.build();
        copy.subject = message.subject;
        copy.body = message.body;
        copy.autoreply = message.autoreply;
        copy.gname = message.gname;
        boolean overdue = true;
        copy.read = true;
        copy.state = 1;
        copy.url = message.url;
        copy.seq = SeqGenerator.getInstance().nextId().toString();
        copy.setExtras(message.getExtras());
        // The quote entry is removed from the copy's extras so a forward does not carry the
        // original's quotation.
        if (!CheckUtils.isEmptyMap(copy.getExtras())) {
            copy.getExtras().remove("extra_type_quote");
        }

        // Only the first attachment of the source is carried over. The copy's attachment list is
        // cleared and given this one attachment under a new GUID.
        if (message.hasAttachments()) {
            Attachment source = message.attachments.get(0);
            String guid = UUID.randomUUID().toString();
            String body = copy.body;
            if (body != null) {
                // 替换 body 中对应附件的 GUID
                copy.body = body.replaceAll(source.guid, guid);
            }

            Attachment attach = new Attachment();
            attach.progress = 0;
            attach.path = source.path;
            attach.name = source.name;
            attach.format = source.format;
            attach.size = source.size;
            attach.guid = guid;
            attach.time = source.time;
            attach.ftType = source.ftType;
            attach.direction_upload = true;

            String remotePath = source.remotePath;
            String from = message.from;
            // An empty sender, as in a fresh external share, falls back to the current user for
            // building the remote name.
            if (StringUtils.isEmpty(from)) {
                from = userId;
            }
            // External shares always get a new remote name of the form from.guid.format, for
            // example "u1.9f2c.jpg". Internal forwards keep the source's remote path unless it is
            // empty or starts with "null". In that case it is rebuilt with the source GUID,
            // because internal is true in this branch.
            if (!internal) {
                remotePath = from + "." + guid + "." + source.format;
            } else if (StringUtils.isEmpty(remotePath) || remotePath.startsWith("null")) {
                remotePath = from + "." + (!internal ? guid : source.guid) + "." + source.format;
            }

            File file = new File(source.absoluteFile());
            // 原发送者上传且未超过 6 天的远端文件视为未过期
            if (remotePath.startsWith(message.from + ".") && System.currentTimeMillis() - message.time() < 518400000L) {
                overdue = false;
            }
            Timber.tag(TAG).d("overdue: " + overdue);

            // An outgoing message that was never sent successfully has no usable remote file, so
            // the copy is uploaded again under the current user's name.
            if (message.out() && !message.sendSuccess()) {
                attach.remotePath = userId + "." + guid + "." + source.format;
                attach.ftresult = Attachment.FtResult.UNSTART;
            } else if (file.exists() && file.length() == source.size && overdue) {
                attach.remotePath = userId + "." + guid + "." + source.format;
                attach.ftresult = Attachment.FtResult.UNSTART;
            } else {
                // Otherwise the copy points at the existing remote file. Internal forwards mark it
                // as already transferred, and external shares still start from UNSTART.
                attach.remotePath = remotePath;
                attach.ftresult = !internal ? Attachment.FtResult.UNSTART : Attachment.FtResult.SUCCESS;
            }

            copy.attachments.clear();
            copy.addAttachment(attach);
        }

        if (copy.hasAttachments()) {
            Attachment attachment = copy.attachments.get(0);
            // Messages whose attachment neither downloads nor displays automatically are never
            // marked secret. Every other case follows the target contact's secret setting.
            if (!attachment.isAutoDownload() && !attachment.isAutoDisplay()) {
                copy.secret = false;
            } else {
                copy.secret = PmUtils.isSecretContact(AppUtils.getAppContext(), contact);
            }
        } else {
            copy.secret = PmUtils.isSecretContact(AppUtils.getAppContext(), contact);
        }

        return copy;
    }

    /**
     * Wraps one chat in a list so single and multiple targets share the same preview layout.
     */
    public final View buildSingleContactPreview(final Context context, final String id, final Contact.Type type) {
        List<Contact> list = new ArrayList<>();
        list.add(new Contact(id, type));

        return buildPreviewView(context, list);
    }

    public final View buildPreviewView(final Context context, final List<Contact> contacts) {
        View view = LayoutInflater.from(context).inflate(R.layout.pm_dialog_share_to_chat, null);

        final ImageView avatar = (ImageView) view.findViewById(R.id.iv_avatar);
        // One target shows its name and avatar. Several targets hide that area and list the names
        // in an expandable text instead.
        final boolean singleShare = contacts.size() == 1;
        if (singleShare) {
            String id = contacts.get(0).id;
            Contact.Type type = contacts.get(0).type;

            TextView userName = (TextView) view.findViewById(R.id.tv_name);
            userName.setText(TextUtils.equals(id, PmApp.getCurrentUserId()) ? ResourcesUtil.getString(R.string.pmMySelf)
                    : ContactNameHelper.getDisplayName(id, type));

            // Discussions use a composed nine-tile avatar and fall back to a plain discussion
            // avatar or the default icon. Groups and users load their own avatars, and the current
            // user gets the default user picture.
            if (type == Contact.Type.discuss) {
                AppClient.getInstance().getNewDiscussManager().loadNineAvatar(id, DimenUtils.dpToPx(45), DimenUtils.dpToPx(2), new NewDiscussManager.DiscussNineAvatarListener() {
                    @Override
                    public void onAvatarMissing(String discussId, Object object) {
                        GlideUtil.loadDiscussAvatar(discussId, avatar);
                    }

                    @Override
                    public void onAvatarReady(NineAvatar nineAvatar, Object object) {
                        GlideUtil.loadUri(nineAvatar.getPathUri(), avatar);
                    }

                    @Override
                    public void onAvatarFailed(String discussId, Object object) {
                        avatar.setImageResource(R.drawable.pm_disscus_default_icon);
                    }
                });
            } else if (type == Contact.Type.group) {
                GlideUtil.loadGroupAvatar(id, avatar);
            } else {
                if (TextUtils.equals(id, PmApp.getCurrentUserId())) {
                    GlideUtil.loadResource(R.drawable.default_user_avatar, avatar);
                } else {
                    GlideUtil.loadUserAvatar(id, avatar);
                }
            }

        } else {
            view.findViewById(R.id.layout_name_desc).setVisibility(View.GONE);
            String name = "";
            // The names are joined with "、" and the last one is followed by a formatted suffix
            // with the count. For names A and B the text is "A、B" plus that suffix filled with 2.
            for(int i = 0; i < contacts.size(); i++) {
                name += contacts.get(i).name;
                if(i == contacts.size() - 1)
                    name += PmUtils.getAppStringFormatted(R.string.pmChooseChatSelect, contacts.size());
                else
                    name += "、";
            }

            ((ExpandableTextView) view.findViewById(R.id.expandable_tv)).setText(name);
        }

        TextView tv = (TextView) view.findViewById(R.id.tv_summary);
        final ImageView iv = (ImageView) view.findViewById(R.id.iv_image);

        // text and image
        if(getMessages().size() == 1) {
            final Message message = getMessages().get(0);
            if(message.hasAttachments()) // must be one attachment

            {
                Attachment attachment = message.attachments.get(0);
                if(attachment.isAutoDisplay()) // a image file
                {
                    iv.setVisibility(View.VISIBLE);

                    // The caption shown under the image is the body with the attachment tags
                    // removed. An empty result hides the text view.
                    final String body = TextProcessor.stripAttachmentTags(message);
                    if (TextUtils.isEmpty(body)) {
                        tv.setVisibility(View.GONE);
                    } else {
                        tv.setText(ManagerProvider.obtainTextProcessor().buildText(body, tv, false));
                    }

                    // image path
                    String imagePath = attachment.absoluteFile(message);
                    // The local file is used only when it exists and its length equals the
                    // recorded size. Otherwise a remote URL is used.
                    boolean loadLocal = new File(imagePath).exists() && new File(imagePath).length() == attachment.size;

                    String imageUrl;
                    if (loadLocal) {
                        imageUrl = Uri.fromFile(new File(imagePath)).toString();
                        imageUrl = Uri.decode(imageUrl);
                    } else {
                        // 优先使用缩略图
                        if (!StringUtils.isEmpty(attachment.remotePath)
                                && !StringUtils.isEmpty(PmApp.getInstance().getConfigValue("thumb_baseurl"))) {
                            // With a remote path and a configured thumb_baseurl, the small
                            // thumbnail at base + "small/" + remotePath is loaded instead of the
                            // full file.
                            imageUrl = PmApp.getInstance().getConfigValue("thumb_baseurl") + "small/" + attachment.remotePath;
                        } else {
                            imageUrl = attachment.toUrl();
                            imageUrl = Uri.decode(imageUrl);
                        }
                    }

                    GlideUtil.loadImage(imageUrl, iv, R.drawable.ic_default_adimage, R.drawable.ic_load_error, Utils.dp2px(context, 200F), Utils.dp2px(context, 150F));
                } else {
                    tv.setText(ManagerProvider.obtainTextProcessor().buildText(message.getPerViewContent(), tv, false));
                }
            } else {
                // Plain external text is shown as it is. Internal forwards go through the text
                // processor's per-view content.
                if(!isInternal()) { // 普通的文本消息
                    if (TextUtils.isEmpty(message.body)) {
                        tv.setVisibility(View.GONE);
                    }
                    tv.setText(message.body);

                    // 链接
                    if(message.body.startsWith("http://") || message.body.startsWith("https://")) {
                        // For a body that is a link, a HEAD request decides whether it points at
                        // an image, by the first Content-Type value starting with "image/". If it
                        // does, the link itself is loaded into the image view.
                        PmApp.getInstance().getRetrofit()
                             .create(PmApi.class)
                             .sendHeadRequest(message.body)
                             .compose(Transformers.switchSchedulers())
                             .compose(PmRxLifecycleSubject.bindUntilLogout())
                             .subscribe(new SimpleSubscriber<Response<Void>>() {
                                 @Override
                                 public void onNext(Response<Void> response) {
                                     super.onNext(response);
                                     if(response.isSuccessful()) {
                                         List<String> contentTypeList = response.headers().values("Content-Type");
                                         if(!CheckUtils.isEmpty(contentTypeList)) {
                                             String contentType = contentTypeList.get(0);
                                             if (contentType != null && contentType.startsWith("image/")) {
                                                 iv.setVisibility(View.VISIBLE);
                                                 GlideUtil.loadImage(message.body, iv, R.drawable.ic_default_adimage, R.drawable.ic_load_error,
                                                             Utils.dp2px(context, 200F), Utils.dp2px(context, 150F));
                                             }
                                             MyLog.info(TAG, "shared Content-Type: %s", contentType);
                                             // Every outcome, including non-success responses, a
                                             // missing header and errors, ends in finishDownload
                                             // so the listener always hears that the check is
                                             // over.
                                             finishDownload();
                                         } else {
                                             finishDownload();
                                         }
                                     } else {
                                         finishDownload();
                                     }
                                 }

                                 @Override
                                 public void onError(Throwable e) {
                                     super.onError(e);
                                     finishDownload();
                                 }
                             });
                    }

                } else {
                    tv.setText(ManagerProvider.obtainTextProcessor().buildText(message.getPerViewContent(), tv, false));
                }
            }

        } else { // multi-messages views
            tv.setText(PmUtils.getAppStringFormatted(R.string.pmForwardSum, this.messages.size()));
        }

        return view;
    }

    /**
     * 解析系统分享的 intent
     */
    public void dispatchSendAction(Activity activity, Intent intent) {
        final String action = intent.getAction();
        // The MIME type is stored for the whole share, and the branches below require it to be
        // non-null.
        mimeType = intent.getType();
        MyLog.debug(TAG, "action:" + action);
        MyLog.debug(TAG, "type:" + mimeType);
        MyLog.debug(TAG, "data:" + intent.getDataString());

        Bundle extras = intent.getExtras();
        if(extras != null) {
            Set<String> set = extras.keySet();
            for(String key : set) {
                Object value = extras.get(key);
                if(value != null) {
                    // Logs every extra with its type to help trace what different apps put into a
                    // share intent.
                    MyLog.debug(TAG, String.format("bundle:%s  %s  (%s)", key, value.toString(), value.getClass().getName()));
                }
            }
        }

        // A single share is routed by priority: an explicit "url" extra first, then image types,
        // then "text/x-vcard", and anything else as text.
        if (Intent.ACTION_SEND.equals(action) && mimeType != null) {
            Message message = new Message();
            message.direction = 0;

            // 如果单独提供了URL, 则优先作为网页处理
            if (!StringUtils.isBlank(intent.getStringExtra("url"))) {
                // 从系统的分享中解析出网页相关信息
                parseUrlIntent(intent, message);

            } else if (mimeType.startsWith("image/"))// 解析singleFile
                parseImageIntent(activity, intent, message);
            else if(TextUtils.equals("text/x-vcard", mimeType)) {// vcard
                parseContactIntent(activity, intent, message);
            } else
            // all the other formats will be treated as plain text
                parseTextIntent(intent, activity, message);

        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && mimeType != null) {
            // 解析multifile
            ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (uris != null) {
                for (Uri uri : uris) {
                    if (uri != null) {
                        Message message = new Message();
                        message.direction = 0;

                        attachFile(uri, activity, message);
                        if(message.hasAttachments()) {
                            messages.add(message);
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the sharing flag and notifies the listener under the lock, so readers that
     * synchronize on lock never see the flag cleared before the listener has been called.
     */
    public final void finishDownload() {
        synchronized(lock) {
            this.sharing = false;
            if(listener != null)
                listener.onDownloadEnd();
        }
    }

    /**
     * Drops the listener so a later finishDownload notifies no one.
     */
    public void clearListener() {
        listener = null;
    }

    public void setListener(DownloadShareInfoListener listener) {
        this.listener = listener;
    }

    /**
     * 分享内容的下载监听
     */
    public static interface DownloadShareInfoListener {
        /**
         * Called by finishDownload while it holds lock, so an implementation runs inside that
         * synchronized block.
         */
        public void onDownloadEnd();
    }

}
