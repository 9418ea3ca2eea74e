/*
 * Inflates every layout in the app's layout folder under Robolectric. It then scans each Java
 * source, together with its _ViewBinding companion when one exists, with regular expressions for
 * the layouts it names, its base class and the view type it takes each id as. Each class that
 * names a layout is checked against its inflated layouts, and every mismatch goes into one list
 * that is asserted empty. Inflation also runs two recursive tree checks. The other tests inflate
 * single screens, lay them out at window size and compare texts, heights and drawables. The names
 * map must be filled before read() runs, because named() rewrites numbers through it.
 */
package cn.com.obmenix.pm;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Every layout of the app inflates, and in each layout a class inflates, the view of each id the class binds
 * or casts (ButterKnife bindings, casts of findViewById and the holders' getters, typed
 * declarations, fragment containers) is of that type.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    /**
     * Matches literal resource numbers, either as hex or as a ten-digit decimal, which a source
     * can hold in place of R names. named() swaps each number found in names for its R name and
     * leaves any other number as written.
     */
    static final Pattern NUM = Pattern.compile("\\b(0x7f[0-9a-fA-F]{6}|213\\d{7})\\b");
    /**
     * Matches an id reference, R.id.x or R2.id.x. Its one group is the bare id name, which check()
     * later resolves through R.id by reflection.
     */
    static final String ID = "R2?\\.id\\.(\\w+)";
    /**
     * Matches a lookup call on an id, adding the id as one group. For example,
     * findViewById(R.id.title) captures title, and in the CASTS patterns built on it the id stays
     * the last group.
     */
    static final String GET = "(?:findViewById|view|find|getView)\\(\\s*" + ID + "\\s*\\)";
    /** (pattern, group of the type or a fixed type, group of the id) */
    static final Object[][] CASTS = {
            {Pattern.compile("Utils\\.\\w+\\(\\s*\\w+,\\s*" + ID + ",\\s*\"[^\"]*\",\\s*([\\w.]+)\\.class"), 2, 1},
            {Pattern.compile("\\(\\s*([A-Z][\\w.]*)\\s*\\)\\s*(?:[\\w.]+\\s*\\.\\s*)?" + GET), 1, 2},
            {Pattern.compile("\\b([A-Z][\\w.]*)(?:<[^>;=]*>)?\\s+\\w+\\s*=\\s*(?:[\\w.()]+\\.)?" + GET), 1, 2},
            {Pattern.compile("\\.textView\\(\\s*" + ID), "android.widget.TextView", 1},
            {Pattern.compile("\\.imageView\\(\\s*" + ID), "android.widget.ImageView", 1},
            {Pattern.compile("\\.(?:replace|add)\\(\\s*" + ID + "\\s*,"), "android.view.ViewGroup", 1},
            // AQuery: what its call works on
            {Pattern.compile("\\.(?:find|id)\\(\\s*" + ID + "\\s*\\)\\.(?:text|getText|textColor|getTextView)\\("), "android.widget.TextView", 1},
            {Pattern.compile("\\.(?:find|id)\\(\\s*" + ID + "\\s*\\)\\.(?:image|getImageView)\\("), "android.widget.ImageView", 1},
            {Pattern.compile("\\.(?:find|id)\\(\\s*" + ID + "\\s*\\)\\.(?:checked|isChecked)\\("), "android.widget.CompoundButton", 1},
            {Pattern.compile("\\.(?:find|id)\\(\\s*" + ID + "\\s*\\)\\.getProgressBar\\("), "android.widget.ProgressBar", 1},
            {Pattern.compile("\\.(?:find|id)\\(\\s*" + ID + "\\s*\\)\\.getEditText\\("), "android.widget.EditText", 1},
    };

    /**
     * Maps a resource number to its R.id.x or R.layout.x name. Only the first test fills it, from
     * R's public fields, so in the other tests named() finds nothing to replace.
     */
    final Map<Integer, String> names = new HashMap<>();
    /**
     * Maps a layout name to its inflated root, so each layout inflates and runs its tree checks
     * once however many classes name it. A layout that fails yields null, which computeIfAbsent
     * does not store, so a later call for it inflates and reports again.
     */
    final Map<String, View> inflated = new HashMap<>();
    /**
     * Set by each test before anything inflates, with the app theme applied so that theme
     * attributes in layouts resolve.
     */
    Activity context;
    /**
     * Collects fault lines from every check, in the order they were found.
     */
    final List<String> faults = new ArrayList<>();

    @Test
    public void viewsAreOfTheTypesTheCodeCasts() throws Exception {
        // Fills names before any source is read, because read() rewrites literal numbers through
        // this map.
        for (Class<?> type : new Class<?>[]{R.id.class, R.layout.class}) {
            for (Field f : type.getFields()) {
                names.put(f.getInt(null), "R." + type.getSimpleName() + "." + f.getName());
            }
        }
        context = Robolectric.buildActivity(Activity.class).create().get();
        context.setTheme(R.style.AppTheme);
        // Inflates each layout once up front, so even a layout no class names is tried and gets
        // its tree checks. The .xml suffix is stripped to give the R.layout field name.
        try (Stream<Path> layouts = Files.list(Paths.get("src/main/res/layout"))) {
            layouts.forEach(p -> inflate(p.getFileName().toString().replace(".xml", "")));
        }
        List<Path> sources;
        // Collects every .java file under the main sources. read() skips the generated
        // _ViewBinding files itself and folds each one into its owner.
        try (Stream<Path> walk = Files.walk(Paths.get("src/main/java"))) {
            sources = walk.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
        }
        for (Path p : sources) {
            read(p);
        }
        // Only classes whose own source names a layout are checked. Other classes are read only
        // for the casts and base class their subclasses inherit.
        for (String c : layoutsOf.keySet()) {
            check(c);
        }
        // Comparing the joined list with an empty string, rather than asserting it is empty,
        // prints every fault in the failure message at once.
        assertEquals("", String.join("\n", faults));
    }

    /** The red packet's open button reads 开, the full text's close reads 关闭, and the data update's bar is a horizontal bar that fills. */
    @Test
    public void buttonsReadTheirWordsAndTheUpdateBarFills() {
        context = Robolectric.buildActivity(Activity.class).create().get();
        context.setTheme(R.style.AppTheme);
        LayoutInflater in = LayoutInflater.from(context);
        // Joins both texts into one string, so a failure shows both words together.
        assertEquals("开 关闭", ((android.widget.TextView) in.inflate(R.layout.dialog_rp_open, null).findViewById(R.id.open_btn)).getText()
                + " " + ((android.widget.TextView) in.inflate(R.layout.pm_activity_text_show, null).findViewById(R.id.tv_close)).getText());
        // The generic findViewById infers ProgressBar here, so a view of any other type fails with
        // ClassCastException.
        android.widget.ProgressBar bar = in.inflate(R.layout.activity_sync_databasde, null).findViewById(R.id.progressBar);
        bar.setMax(420);
        bar.setProgress(105);   // as DataUpdateActivity sets it; a spinner (indeterminate) keeps none
        // An indeterminate bar would print true here. The 105 shows the progress was kept: a
        // quarter of the max of 420.
        assertEquals("false 105", bar.isIndeterminate() + " " + bar.getProgress());
    }

    /** The Me tab's QR buttons show a mark; the chat tool panel's dots show on its white panel, the current page's told apart. */
    @Test
    public void meQrMarksAndToolPanelDotsShow() {
        context = Robolectric.buildActivity(Activity.class).create().get();
        context.setTheme(R.style.AppTheme);
        LayoutInflater in = LayoutInflater.from(context);
        View me = in.inflate(R.layout.pmfragment_setting_content, null);
        for (int id : new int[]{R.id.btn_my_qr_code, R.id.btn_company_qr_code}) {
            // Uses the id's entry name as the message, so a failure names which QR button has no
            // drawable.
            assertEquals(context.getResources().getResourceEntryName(id), true, ((android.widget.ImageView) me.findViewById(id)).getDrawable() != null);
        }
        View panel = in.inflate(R.layout.layout_chat_fragment_5, null);
        androidx.viewpager.widget.ViewPager pager = panel.findViewById(R.id.view_chat_tool_view_page);
        // The adapter only gives the pager a count of two, so the indicator has two dots to
        // compare.
        pager.setAdapter(new androidx.viewpager.widget.PagerAdapter() {   // two pages of tools
            @Override public int getCount() { return 2; }
            @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
        });
        ViewGroup dots = panel.findViewById(R.id.view_chat_tool_indicator);
        ((me.relex.circleindicator.CircleIndicator) dots).setViewPager(pager);
        // Dot 0 belongs to the pager's current page, since the pager starts there. The assert
        // needs the two values to differ and neither to be 0xFFFFFFFF, opaque white as an ARGB
        // int.
        int current = LocationTest.dot(dots, 0), other = LocationTest.dot(dots, 1);
        assertEquals(true, current != other && current != 0xFFFFFFFF && other != 0xFFFFFFFF);
    }

    /**
     * The invoice forms (VAT, quota, general) scroll, each field the code binds in a row with its word, the portrait
     * picture at a bounded height and 显示更多 and 保存 under it with their height; the camera screen's button and type
     * list keep theirs under its photo (the window's 320x414 under the title bar, a 900x1200 photo).
     */
    @Test
    public void invoiceFormsShowEachFieldsWordAndSaveUnderAPortraitPicture() {
        context = Robolectric.buildActivity(Activity.class).create().get();
        context.setTheme(R.style.AppTheme);
        // Pixels per dp. The 200, 48, 40 and 88 dp thresholds below are scaled by it, so they hold
        // at whatever density Robolectric reports.
        float dp = context.getResources().getDisplayMetrics().density;
        // Each row holds the layout, picture id, save id, the id of the "more" row and the id of
        // its text. These are followed by field ids alternating with the label word each field
        // should sit beside.
        Object[][] forms = {
                {R.layout.activity_invoice_vat_info, R.id.iv_invoice_pic, R.id.tv_bt_save, R.id.tv_more_expand, R.id.tv_more, new Object[]{
                        R.id.et_invoice_code, "发票代码", R.id.et_invoice_no, "发票号码", R.id.tv_invoice_date, "开票日期",
                        R.id.et_invoice_amount_price, "金额", R.id.et_invoice_tax, "税额", R.id.et_invoice_befor_tax, "不含税金额",
                        R.id.et_invoice_check_code, "校验码", R.id.et_invoice_buyer_name, "购买方名称", R.id.et_invoice_buyer_tax_id, "购买方纳税人识别号",
                        R.id.et_invoice_seller_name, "销售方名称", R.id.et_invoice_seller_tax_id, "销售方纳税人识别号",
                        R.id.et_invoice_seller_address, "销售方地址电话", R.id.et_invoice_seller_bank, "销售方开户行", R.id.et_invoice_mark, "备注"}},
                {R.layout.component_activity_invoice_detail_quota_info, R.id.invoice_pic_iv, R.id.invoice_save, R.id.more_rl, R.id.more_tv, new Object[]{
                        R.id.invoice_amount_et, "金额", R.id.invoice_code_et, "发票代码", R.id.invoice_no_et, "发票号码"}},
                {R.layout.component_activity_invoice_detail_invoice_info, R.id.invoice_pic_iv, R.id.invoice_save, R.id.more_rl, R.id.more_tv, new Object[]{
                        R.id.invoice_amount_et, "金额", R.id.invoice_code_et, "发票代码", R.id.invoice_no_et, "发票号码"}},
        };
        // Gets one line per field and one summary per form, built in the same order as wanted, so
        // a single string comparison shows every mismatch.
        List<String> seen = new ArrayList<>();
        for (Object[] form : forms) {
            View root = laidOutWithAPortraitPhoto((Integer) form[0], (Integer) form[1]);
            String name = context.getResources().getResourceEntryName((Integer) form[0]) + ": ";
            Object[] fields = (Object[]) form[5];
            for (int i = 0; i < fields.length; i += 2) {
                View field = root.findViewById((Integer) fields[i]);
                ViewGroup row = (ViewGroup) field.getParent();
                // A field counts as labelled only if its parent has exactly two children, with a
                // TextView first and the field second; line breaks in the label are dropped.
                // Otherwise the line reads "(no word)" plus the expected word, which never equals
                // the wanted line.
                String word = row.getChildCount() == 2 && row.getChildAt(1) == field && row.getChildAt(0) instanceof android.widget.TextView
                        ? ((android.widget.TextView) row.getChildAt(0)).getText().toString().replace("\n", "") : "(no word) " + fields[i + 1];
                // A field laid out at zero height gets " 0 high" appended, so a collapsed field
                // fails even when its word is right.
                seen.add(name + word + (field.getHeight() > 0 ? "" : " 0 high"));
            }
            View more = root.findViewById((Integer) form[3]), save = root.findViewById((Integer) form[2]), pic = root.findViewById((Integer) form[1]);
            // Gives the wanted summary only when the root is a ScrollView, the picture is at most
            // 200 dp, the more row is at least 48 dp and save has height. Each failing part swaps
            // in a measured height. For example, at density 2 a 500 px picture exceeds 400 and
            // reads "picture 500 high".
            seen.add(name + (root instanceof android.widget.ScrollView ? "scrolls" : "flat") + ", picture " + (pic.getHeight() <= 200 * dp ? "bounded" : pic.getHeight() + " high")
                    + ", " + ((android.widget.TextView) root.findViewById((Integer) form[4])).getText() + (more.getHeight() >= 48 * dp ? "" : " " + more.getHeight() + " high")
                    + ", " + ((android.widget.TextView) save).getText() + (save.getHeight() > 0 ? "" : " 0 high"));
        }
        List<String> wanted = new ArrayList<>();
        for (Object[] form : forms) {
            String name = context.getResources().getResourceEntryName((Integer) form[0]) + ": ";
            // Takes every odd index of the field list, which is a label word, followed by the
            // summary the forms must reach.
            for (int i = 1; i < ((Object[]) form[5]).length; i += 2) wanted.add(name + ((Object[]) form[5])[i]);
            wanted.add(name + "scrolls, picture bounded, 显示更多, 保存");
        }
        assertEquals(String.join("\n", wanted), String.join("\n", seen));
        // the camera screen: under the photo, its button and at least two rows of its type list
        View camera = LayoutInflater.from(context).inflate(R.layout.layout_invoice_camera_activity_1, new FrameLayout(context), false);
        // Made visible so the photo area takes its space in the measured layout that the heights
        // below come from.
        camera.findViewById(R.id.view_invoice_pic_layout).setVisibility(View.VISIBLE);
        camera = laidOutWithAPortraitPhoto(camera, R.id.view_invoice_photo);
        View take = camera.findViewById(R.id.view_invoice_take_bt), types = camera.findViewById(R.id.view_invoice_recycler);
        // At density 1 these thresholds are 40 px and 88 px. Both must hold with the 1200 px tall
        // bitmap already in the photo.
        assertEquals("true true", (take.getHeight() >= 40 * dp) + " " + (types.getHeight() >= 88 * dp));
    }

    /**
     * The FrameLayout parent supplies layout params from the XML. The view is not attached, so its
     * own root is returned.
     */
    View laidOutWithAPortraitPhoto(int layout, int picture) {
        return laidOutWithAPortraitPhoto(LayoutInflater.from(context).inflate(layout, new FrameLayout(context), false), picture);
    }

    /**
     * Puts a 900x1200 bitmap into the picture, then measures and lays out the root at exactly the
     * screen width and the screen height less 56 dp. For example, a 320x470 px screen at density 1
     * gives 320x414.
     */
    View laidOutWithAPortraitPhoto(View root, int picture) {
        ((android.widget.ImageView) root.findViewById(picture)).setImageBitmap(android.graphics.Bitmap.createBitmap(900, 1200, android.graphics.Bitmap.Config.RGB_565));
        int w = context.getResources().getDisplayMetrics().widthPixels, h = context.getResources().getDisplayMetrics().heightPixels
                - (int) (56 * context.getResources().getDisplayMetrics().density);
        // EXACTLY specs force that size whatever the root's own params say, so the scroll and
        // height checks see a window-sized screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        return root;
    }

    /**
     * Returns the stored root of a layout, inflating it on the first call. It returns null for a
     * name with no file in the app's layout folder and for a layout that fails.
     */
    View inflate(String layout) {
        // check() passes names read from sources, which can include layouts with no file here;
        // those count neither way.
        if (!Files.exists(Paths.get("src/main/res/layout", layout + ".xml"))) {
            return null;   // a library's layout
        }
        return inflated.computeIfAbsent(layout, n -> {
            try {
                // Resolves the field from the file name; a file with no R.layout field throws and
                // is reported as not inflating.
                int res = R.layout.class.getField(n).getInt(null);
                FrameLayout parent = new FrameLayout(context);
                // A file whose text contains <merge anywhere is attached, since LayoutInflater
                // rejects a merge root without a parent and attachToRoot set to true. The returned
                // view is then the FrameLayout holding the merged children.
                boolean merge = new String(Files.readAllBytes(Paths.get("src/main/res/layout", n + ".xml"))).contains("<merge");
                View v = LayoutInflater.from(context).inflate(res, parent, merge);
                refreshFramesHoldTheirContent(n, v);
                noTextMadeOfItsIdName(n, v);
                return v;
            } catch (Exception | LinkageError e) {
                faults.add("layout " + n + " does not inflate: " + e);
                return null;
            }
        });
    }

    /** A label or hint is never the words of its view's id ("Commit bt", "TV LOGIN"): a person would read a name-made text. */
    void noTextMadeOfItsIdName(String layout, View v) {
        if (v instanceof android.widget.TextView && v.getId() != View.NO_ID) {
            // Underscores are dropped and the name lowercased, so commit_bt becomes commitbt.
            String id = context.getResources().getResourceEntryName(v.getId()).replace("_", "").toLowerCase();
            android.widget.TextView t = (android.widget.TextView) v;
            for (CharSequence text : new CharSequence[]{t.getText(), t.getHint()}) {
                // The text is cut to its ASCII letters and digits and lowercased: "Commit bt"
                // becomes commitbt and matches. A text with none of them reduces to an empty
                // string, which no entry name equals.
                if (text != null && text.length() > 0 && text.toString().replaceAll("[^A-Za-z0-9]", "").toLowerCase().equals(id)) {
                    faults.add("layout " + layout + ": " + id + " says \"" + text + "\", the words of its id");
                }
            }
        }
        // Recurses so that every view in the tree is checked, not just the root.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                noTextMadeOfItsIdName(layout, ((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /**
     * Maps a class's simple name to the layouts its own source names. It holds only classes that
     * name at least one layout.
     */
    final Map<String, TreeSet<String>> layoutsOf = new HashMap<>();
    /**
     * Maps a class's simple name to each id name and the first view class read for it. It is keyed
     * by simple name, so same-named classes in different packages share the entry of the last one
     * read.
     */
    final Map<String, Map<String, Class<?>>> castsOf = new HashMap<>();
    /**
     * Maps a class to the simple name after its extends, which check() follows up the chain.
     */
    final Map<String, String> superOf = new HashMap<>();

    /** A class's layouts, the types it takes its views as, and its base class (whose lookups it inherits). */
    /** A pull-to-refresh frame holds the list it refreshes (a list beside it is never pulled, nor shown). */
    void refreshFramesHoldTheirContent(String layout, View v) {
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            boolean held = false;
            for (int i = 0; i < g.getChildCount(); i++) {
                // A child counts as content if it has an id or is itself a group. A frame holding
                // only id-less plain views, or nothing, is reported.
                held |= g.getChildAt(i).getId() != View.NO_ID || g.getChildAt(i) instanceof ViewGroup;
                refreshFramesHoldTheirContent(layout, g.getChildAt(i));
            }
            // Compared by simple name, so only views of exactly these three class names are
            // checked, not subclasses with other names.
            String type = v.getClass().getSimpleName();
            if ((type.equals("PtrFrameLayout") || type.equals("PtrClassicFrameLayout") || type.equals("SwipeRefreshLayout")) && !held) {
                faults.add("layout " + layout + ": its " + type + " holds nothing");
            }
        }
    }

    /**
     * Reads one source, first rewriting numeric ids to names. It then collects layout references,
     * the base class, imports, the package and the view type of each id, storing them in
     * layoutsOf, superOf and castsOf under the file's name.
     */
    void read(Path p) throws IOException {
        // Binding files are read with their owner class below, not as classes of their own.
        if (p.toString().endsWith("_ViewBinding.java")) {
            return;
        }
        String s = named(new String(Files.readAllBytes(p)));
        Path binding = Paths.get(p.toString().replace(".java", "_ViewBinding.java"));
        // Casts are searched in the class plus its _ViewBinding file, but layouts only in the
        // class text s.
        String all = Files.exists(binding) ? s + named(new String(Files.readAllBytes(binding))) : s;
        TreeSet<String> layouts = new TreeSet<>();
        Matcher m = Pattern.compile("R\\.layout\\.(\\w+)").matcher(s);
        while (m.find()) {
            layouts.add(m.group(1));
        }
        String name = p.getFileName().toString().replace(".java", "");
        // Needs "class Name ... extends Base" with no brace between, which picks the class named
        // after the file. A generic base such as Base<T> keeps only Base.
        Matcher ext = Pattern.compile("\\bclass " + name + "\\b[^{]*?\\bextends\\s+(\\w+)").matcher(s);
        if (ext.find()) {
            superOf.put(name, ext.group(1));
        }
        if (!layouts.isEmpty()) {
            layoutsOf.put(name, layouts);
        }
        Map<String, String> imports = new HashMap<>();
        // Maps simple names to imported names for viewClass. Static and wildcard imports do not
        // match the pattern.
        Matcher im = Pattern.compile("^import ([\\w.]+)\\.(\\w+);", Pattern.MULTILINE).matcher(all);
        while (im.find()) {
            imports.put(im.group(2), im.group(1) + "." + im.group(2));
        }
        // Reduces the whole text to its first package name; a text with no package line is
        // returned unchanged.
        String pkg = all.replaceAll("(?s)^.*?package ([\\w.]+);.*$", "$1");
        Map<String, Class<?>> casts = new LinkedHashMap<>();
        // Patterns run in CASTS order and putIfAbsent keeps the first type per id, so an earlier
        // pattern wins for the same id. A name viewClass rejects leaves the id open.
        for (Object[] c : CASTS) {
            Matcher cm = ((Pattern) c[0]).matcher(all);
            while (cm.find()) {
                // c[1] is either a fixed class name or the group index that holds the cast's type.
                String typeName = c[1] instanceof String ? (String) c[1] : cm.group((Integer) c[1]);
                Class<?> type = viewClass(typeName, imports, pkg);
                if (type != null) {
                    casts.putIfAbsent(cm.group((Integer) c[2]), type);
                }
            }
        }
        Map<String, String> fields = new HashMap<>();   // a field assigned the view: the field's type
        // Matches declarations with an access modifier, a capitalised type and no initializer,
        // mapping field name to type name. A later declaration of the same name replaces the
        // earlier one.
        Matcher fm = Pattern.compile("(?:public|protected|private)\\s+(?:final\\s+)?([A-Z][\\w.]*)\\s+(\\w+)\\s*;").matcher(all);
        while (fm.find()) {
            fields.put(fm.group(2), fm.group(1));
        }
        // For an assignment like mTitle = findViewById(R.id.title), if mTitle is a declared field
        // of a View type, title takes that type unless a cast pattern already gave it one.
        Matcher am = Pattern.compile("\\b(\\w+)\\s*=\\s*(?:[\\w.()]+\\.)?" + GET).matcher(all);
        while (am.find()) {
            Class<?> type = fields.containsKey(am.group(1)) ? viewClass(fields.get(am.group(1)), imports, pkg) : null;
            if (type != null) {
                casts.putIfAbsent(am.group(2), type);
            }
        }
        castsOf.put(name, casts);
    }

    void check(String name) {
        TreeSet<String> layouts = layoutsOf.get(name);
        Map<String, Class<?>> casts = new HashMap<>();
        // Merges the class's casts, then each base class's up the chain, keeping the subclass's
        // type for an id both read. The walk stops at a base that was never read.
        for (String c = name; c != null && castsOf.containsKey(c); c = superOf.get(c)) {
            castsOf.get(c).forEach(casts::putIfAbsent);
        }
        // an id a class reads is checked in the class's layouts that hold it: one of them at least has it
        // in the type the code takes (a class inflating a screen and its rows finds each id in its own)
        for (Map.Entry<String, Class<?>> e : casts.entrySet()) {
            List<String> wrong = new ArrayList<>();
            boolean right = false;
            for (String layout : layouts) {
                // A null root, a layout with no file here, is passed over without counting either
                // way.
                View root = inflate(layout);
                View v;
                try {
                    // An id name with no R.id field throws on the first layout and breaks out, so
                    // that id is never reported.
                    v = root == null ? null : root.findViewById(R.id.class.getField(e.getKey()).getInt(null));
                } catch (ReflectiveOperationException none) {
                    break;
                }
                if (v != null && e.getValue().isInstance(v)) {
                    right = true;
                } else if (v != null) {
                    wrong.add(layout + " holds " + e.getKey() + " as " + v.getClass().getName());
                }
            }
            // Gives a fault only when some layout holds the id and none holds it as the type.
            // Layouts without the id are ignored. For example, a screen holding title as a
            // TextView and a row holding it as an ImageView pass a TextView cast.
            if (!right && !wrong.isEmpty()) {
                faults.add(name + ": " + wrong + ", the code takes it as " + e.getValue().getName());
            }
        }
    }

    /**
     * Integer.decode reads both the 0x hex and the decimal forms. Numbers not in names stay as
     * written.
     */
    String named(String s) {
        Matcher m = NUM.matcher(s);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String name = names.get(Integer.decode(m.group(1)));
            m.appendReplacement(out, name != null ? name : m.group());
        }
        return m.appendTail(out).toString();
    }

    /**
     * Tries the name as written, then its import by simple name, then the source's package, then
     * android.widget and android.view. The first candidate that loads decides: a View class is
     * returned, and anything else gives null without trying further candidates.
     */
    static Class<?> viewClass(String name, Map<String, String> imports, String pkg) {
        String simple = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : name;
        for (String candidate : new String[]{name, imports.get(simple), pkg + "." + name, "android.widget." + name,
                "android.view." + name}) {
            if (candidate == null) {
                continue;
            }
            try {
                // Loads without initializing, so static initializers of app classes do not run
                // during the scan.
                Class<?> c = Class.forName(candidate, false, LayoutsTest.class.getClassLoader());
                return View.class.isAssignableFrom(c) || c == ViewGroup.class ? c : null;
            } catch (ClassNotFoundException | LinkageError e) {
                // not this one
            }
        }
        return null;
    }
}
