#!/usr/bin/env python3
"""One-off helper, run by hand (not by the build): writes the resources that the code names
and that no AAR defines, under src/main/res/, into files of its own (gen_*.xml, layouts and
placeholder art that do not exist yet). Hand-written resources are never overwritten: a name
that src/main/res already defines outside gen_* files is left alone.

  python3 tools/gen-res.py      (after a build has unpacked the AARs into target/aars)

- public.xml pins every resource that the code names and that the first commit's R tables
  give a value, and every numeric resource literal in the code, so aapt gives the same ids.
  A literal that no table names gets a resource named after its use (type_class_n).
- ids, strings (plain text made from the name), colours, dimens, styles, arrays, anims,
  menus (items from the ids the inflating class tests), raw sounds (silence), layouts with the
  views each class looks up or binds (type from the binding or the cast), and placeholder art:
  one small solid PNG a drawable.
"""
import glob, os, re, struct, sys, zlib
REGEN = '--regen' in sys.argv   # also write again the generated layouts no one has edited since
from collections import defaultdict

SRC = 'src/main/java/'
RES = 'src/main/res/'
TABLES = [('id', 'cn/com/obmenix/pm/R$id.java'), ('string', 'cn/com/obmenix/pm/R$string.java'),
          ('color', 'cn/com/obmenix/pm/R$color.java'), ('dimen', 'com/syrorix/pm/screenmatch/R.java'),
          ('drawable', 'com/syrorix/emoij/R$drawable.java'), ('string', 'cn/com/obmenix/pdk/R.java'),
          ('string', 'com/yuyh/library/R$string.java'), ('xml', 'com/yuyh/library/R$xml.java'),
          ('string', 'com/syrorix/library/picker/R$string.java'), ('xml', 'com/syrorix/library/picker/R$xml.java'),
          ('string', 'androidx/appcompat/R$string.java')]
# type byte of the first commit's table (aapt2 order); anim (0x01) can't be had from aapt v1
TYPE_OF = {0x03: 'array', 0x06: 'color', 0x07: 'dimen', 0x08: 'drawable', 0x09: 'id', 0x0c: 'layout',
           0x0d: 'menu', 0x0e: 'mipmap', 0x10: 'raw', 0x11: 'string', 0x12: 'style', 0x14: 'xml'}
R_FILE = re.compile(r'/R(\$\w+)?\.java$')

table, byval = {}, {}
for typ, path in TABLES:
    for name, val in re.findall(r'public static final int (\w+) = (0x[0-9a-fA-F]+|\d+);', open(SRC + path).read()):
        table[(typ, name)] = int(val, 0)
        byval[int(val, 0)] = (typ, name)

defined = set()                  # what the AARs define (their R.txt, unpacked by tools/aapt.sh)
for path in glob.glob('target/aars/*/R.txt'):
    for line in open(path):
        p = line.split()
        if len(p) >= 3:
            defined.add((p[1], p[2]))
# what hand-written res/ defines (not gen_* files)
def scan_res():
    d = set()
    for root, _, fs in os.walk(RES):
        for f in fs:
            path = os.path.join(root, f)
            folder = os.path.basename(root).split('-')[0]
            if f.startswith('gen_') or f == 'public.xml':
                continue
            if folder == 'values':
                s = open(path, encoding='utf-8').read()
                for t, n in re.findall(r'<(string|color|dimen|style|string-array|integer-array|array|drawable|bool|integer)\s+name="([^"]+)"', s):
                    d.add(({'string-array': 'array', 'integer-array': 'array'}.get(t, t), n.replace('.', '_')))
                for n in re.findall(r'<item\s+type="id"\s+name="([^"]+)"', s) + re.findall(r'<item\s+name="([^"]+)"\s+type="id"', s):
                    d.add(('id', n))
                for n in re.findall(r'@\+id/(\w+)', s):
                    d.add(('id', n))
            else:
                d.add((folder, os.path.splitext(os.path.splitext(f)[0])[0]))
                if f.endswith('.xml'):
                    for n in re.findall(r'@\+id/(\w+)', open(path, encoding='utf-8').read()):
                        d.add(('id', n))
    return d
hand = scan_res()

def snake(s):
    return re.sub(r'(?<=[a-z0-9])([A-Z])', r'_\1', s).lower()

files = {}
for root, _, fs in os.walk(SRC):
    for f in fs:
        p = os.path.join(root, f)
        if f.endswith('.java') and not R_FILE.search(p):
            files[p] = open(p, encoding='utf-8').read()

REF = re.compile(r'\bR2?\.(id|string|layout|drawable|color|dimen|style|array|anim|mipmap|raw|menu|xml)\.(\w+)')
LIT = re.compile(r'\b(0x7f[0-9a-fA-F]{6}|213\d{7})\b')
need = defaultdict(set)          # type -> names
users = defaultdict(set)         # (type, name) -> files
lit_names = {}                   # value -> (type, name)
per_class_n = defaultdict(int)
for p, s in sorted(files.items()):
    for t, n in REF.findall(s):
        need[t].add(n); users[(t, n)].add(p)
    for m in LIT.findall(s):
        v = int(m, 0)
        if v in byval:
            t, n = byval[v]
        else:
            t = TYPE_OF.get((v >> 16) & 0xff)
            if t is None or v in lit_names:
                continue
            cls = os.path.splitext(os.path.basename(p))[0].split('$')[0].split('_ViewBinding')[0]
            per_class_n[(t, cls)] += 1
            n = '%s_%s_%d' % (t, snake(cls), per_class_n[(t, cls)])
        lit_names[v] = (t, n)
        need[t].add(n); users[(t, n)].add(p)

def wanted(t, n):
    return (t, n) not in defined and (t, n) not in hand

# ---- public.xml: what the code names and a table gives, and every literal
pins = {}
for t, names in need.items():
    for n in names:
        if (t, n) in table and (t, n) not in defined:
            pins[(t, n)] = table[(t, n)]
for t, n in hand:                # hand-written ones that a table names
    if (t, n) in table and (t, n) not in defined:
        pins[(t, n)] = table[(t, n)]
for v, (t, n) in lit_names.items():
    if (v >> 16) & 0xff != 0x01 and (t, n) not in defined:
        pins[(t, n)] = v
hdr = '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n'
with open(RES + 'values/public.xml', 'w') as f:
    f.write(hdr + ''.join('  <public type="%s" name="%s" id="0x%08x"/>\n' % (t, n, v)
                          for (t, n), v in sorted(pins.items(), key=lambda kv: kv[1])) + '</resources>\n')

def text_of(n):
    words = re.sub(r'_+', ' ', n).strip()
    return (words[:1].upper() + words[1:]) if words else n

def xml_escape(s):
    return s.replace('&', '&amp;').replace('<', '&lt;').replace('>', '&gt;').replace("'", "\\'").replace('"', '\\"')

# colours that tell things apart and keep text readable
NAMED = [('transparent', '#00000000'), ('translucent', '#80000000'), ('white', '#FFFFFFFF'), ('black', '#FF000000'),
         ('red', '#FFE53935'), ('orange', '#FFFB8C00'), ('yellow', '#FFFDD835'), ('green', '#FF43A047'),
         ('blue', '#FF1E88E5'), ('purple', '#FF8E24AA'), ('gray', '#FF9E9E9E'), ('grey', '#FF9E9E9E'),
         ('divid', '#FFE0E0E0'), ('line', '#FFE0E0E0'), ('hint', '#FF9E9E9E'), ('text', '#FF212121'),
         ('title', '#FF212121'), ('bg', '#FFF5F5F5'), ('background', '#FFF5F5F5'), ('primary', '#FF1E88E5'),
         ('accent', '#FFFB8C00'), ('press', '#FFBDBDBD'), ('select', '#FF90CAF9'), ('disable', '#FFBDBDBD')]
def color_of(n):
    low = n.lower()
    m = re.search(r'(?:^|_)([0-9a-fA-F]{6})(?:$|_)', n)
    if m:
        return '#FF' + m.group(1).upper()
    for key, c in NAMED:
        if key in low:
            return c
    h = zlib.crc32(n.encode()) & 0xffffff
    return '#FF%02X%02X%02X' % (0x30 + (h >> 16) % 0x90, 0x30 + (h >> 8 & 0xff) % 0x90, 0x30 + (h & 0xff) % 0x90)

def dimen_of(n):
    m = re.search(r'(sp|dp|px|spx)?_?(\d+)(?:_(\d+))?$', n)
    if not m:
        return '8dp'
    num = m.group(2) + ('.' + m.group(3) if m.group(3) else '')
    unit = 'sp' if (m.group(1) or '').startswith('sp') or n.startswith('sp') else 'dp'
    return num + unit

values = []
for n in sorted(need['id']):
    if wanted('id', n):
        values.append('  <item type="id" name="%s"/>' % n)
for n in sorted(need['string']):
    if wanted('string', n):
        values.append('  <string name="%s">%s</string>' % (n, xml_escape(text_of(n))))
for n in sorted(need['color']):
    if wanted('color', n):
        values.append('  <color name="%s">%s</color>' % (n, color_of(n)))
for n in sorted(need['dimen']):
    if wanted('dimen', n):
        values.append('  <dimen name="%s">%s</dimen>' % (n, dimen_of(n)))
for n in sorted(need['array']):
    if wanted('array', n):
        values.append('  <string-array name="%s">\n    <item>%s 1</item>\n    <item>%s 2</item>\n  </string-array>'
                      % (n, text_of(n), text_of(n)))
for n in sorted(need['style']):
    if wanted('style', n):
        parent = 'Theme.AppCompat.Light.Dialog' if re.search('dialog|theme', n, re.I) else 'TextAppearance.AppCompat'
        values.append('  <style name="%s" parent="%s"/>' % (n.replace('_', '.') if n.startswith('TextAppearance') else n, parent))
with open(RES + 'values/gen_values.xml', 'w') as f:
    f.write(hdr + '\n'.join(values) + '\n</resources>\n')

def write(path, text):
    if os.path.exists(path) and not os.path.basename(path).startswith('gen_'):
        return
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w') as f:
        f.write(text)

def png(path, rgb, size=24):
    if os.path.exists(path):
        return
    os.makedirs(os.path.dirname(path), exist_ok=True)
    raw = b''.join(b'\x00' + bytes(rgb) * size for _ in range(size))
    def chunk(k, d):
        return struct.pack('>I', len(d)) + k + d + struct.pack('>I', zlib.crc32(k + d) & 0xffffffff)
    data = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))
    with open(path, 'wb') as f:
        f.write(data)

for t in ('drawable', 'mipmap'):
    for n in sorted(need[t]):
        if wanted(t, n):
            c = color_of(n)
            png('%s%s/%s.png' % (RES, t, n), (int(c[3:5], 16), int(c[5:7], 16), int(c[7:9], 16)))

for n in sorted(need['raw']):
    if wanted('raw', n):
        path = '%sraw/%s.wav' % (RES, n)
        if not os.path.exists(path):   # a tenth of a second of silence
            os.makedirs(os.path.dirname(path), exist_ok=True)
            pcm = b'\x00\x00' * 800
            with open(path, 'wb') as f:
                f.write(b'RIFF' + struct.pack('<I', 36 + len(pcm)) + b'WAVEfmt ' +
                        struct.pack('<IHHIIHH', 16, 1, 1, 8000, 16000, 2, 16) + b'data' + struct.pack('<I', len(pcm)) + pcm)

for n in sorted(need['anim']):
    if wanted('anim', n):
        if re.search('fade|alpha', n):
            body = '<alpha xmlns:android="http://schemas.android.com/apk/res/android" android:duration="200" android:fromAlpha="%s" android:toAlpha="%s"/>\n' % (('1.0', '0.0') if 'out' in n else ('0.0', '1.0'))
        else:
            frm, to = ('0', '100%p') if ('out' in n or 'exit' in n) else ('100%p', '0')
            axis = 'Y' if re.search('bottom|top', n) else 'X'
            if 'left' in n:
                frm, to = ('0', '-100%p') if 'out' in n else ('-100%p', '0')
            body = '<translate xmlns:android="http://schemas.android.com/apk/res/android" android:duration="200" android:from%sDelta="%s" android:to%sDelta="%s"/>\n' % (axis, frm, axis, to)
        write('%sanim/%s.xml' % (RES, n), '<?xml version="1.0" encoding="utf-8"?>\n' + body)

# ids a class looks up, with a view type where the code tells it
def imports(s):
    return dict((m.split('.')[-1], m) for m in re.findall(r'^import ([\w.]+);', s, re.M))
PLAIN = set('View ViewGroup TextView EditText ImageView ImageButton Button CheckBox RadioButton RadioGroup Switch '
            'ListView GridView ScrollView HorizontalScrollView LinearLayout RelativeLayout FrameLayout ProgressBar '
            'SeekBar Spinner WebView TableLayout TableRow CheckedTextView ToggleButton RatingBar ViewFlipper VideoView '
            'AutoCompleteTextView ExpandableListView SurfaceView TextureView ViewStub Space DatePicker TimePicker '
            'ViewAnimator ViewSwitcher TextSwitcher ImageSwitcher Chronometer NumberPicker CalendarView'.split())
# abstract or interface types the code casts to: a concrete view of that kind
CONCRETE = {'ViewGroup': 'FrameLayout', 'AbsListView': 'ListView', 'AdapterView': 'ListView', 'CompoundButton': 'CheckBox',
            'AbsSeekBar': 'SeekBar', 'Checkable': 'CheckBox', 'ViewAnimator': 'ViewFlipper'}
def view_type(typ, imp, pkg):
    typ = typ.split('<')[0]
    typ = CONCRETE.get(typ, typ)
    if typ in PLAIN:
        return typ
    if typ in imp:
        return imp[typ]
    if '.' in typ and typ[0].islower():
        return typ
    if os.path.exists(SRC + pkg.replace('.', '/') + '/' + typ + '.java'):
        return pkg + '.' + typ
    return 'View'

NUM = re.compile(r'\b(0x7f[0-9a-fA-F]{6}|213\d{7})\b')
def named(t):
    """Numeric resource literals written as R.type.name, so one set of patterns reads both."""
    return NUM.sub(lambda m: 'R.%s.%s' % lit_names[int(m.group(1), 0)] if int(m.group(1), 0) in lit_names else m.group(0), t)

GET = r'(?:findViewById|view|find|getView|findView|\$)'
AQUERY = {'text': 'TextView', 'getText': 'TextView', 'textColor': 'TextView', 'getTextView': 'TextView', 'image': 'ImageView',
          'getImageView': 'ImageView', 'checked': 'CheckBox', 'isChecked': 'CheckBox', 'getProgressBar': 'ProgressBar',
          'getEditText': 'EditText', 'getGridView': 'GridView'}
def id_types(t, imp, pkg):
    """id -> view type, from what the code binds, casts, declares or calls on the view."""
    ids = {}
    def put(n, typ, force=False):
        typ = view_type(typ, imp, pkg) if typ not in ('TextView', 'ImageView', 'FrameLayout') else typ
        if force or ids.get(n, 'View') == 'View':
            ids[n] = typ
    for n, typ in re.findall(r'Utils\.\w+\(\s*\w+,\s*R2?\.id\.(\w+),\s*"[^"]*",\s*([\w.]+)\.class', t):
        put(n, typ)
    for typ, n in re.findall(r'\(\s*([A-Z][\w.]*)\s*\)\s*(?:[\w.]+\s*\.\s*)?' + GET + r'\(\s*R2?\.id\.(\w+)\s*\)', t):
        put(n, typ)
    for n in re.findall(r'\.textView\(\s*R2?\.id\.(\w+)', t):
        put(n, 'TextView')
    for n in re.findall(r'\.imageView\(\s*R2?\.id\.(\w+)', t):
        put(n, 'ImageView')
    for n, call in re.findall(r'\.(?:find|id)\(\s*R2?\.id\.(\w+)\s*\)\.(\w+)\(', t):   # AQuery: what its call works on
        if call in AQUERY:   # a text field the code reads or sets as text is still edited
            put(n, 'EditText' if AQUERY[call] == 'TextView' and guess_type(n) == 'EditText' else AQUERY[call])
    fields = dict((f, typ) for typ, f in re.findall(r'^\s*(?:(?:public|protected|private|static|final|transient)\s+)*([A-Z][\w.]*)(?:<[^;=]*>)?\s+(\w+)\s*;', t, re.M))
    for typ, n in re.findall(r'\b([A-Z][\w.]*)(?:<[^>;=]*>)?\s+\w+\s*=\s*(?:[\w.()]+\.)?' + GET + r'\(\s*R2?\.id\.(\w+)\s*\)', t):
        put(n, typ)
    for f, n in re.findall(r'\b(\w+)\s*=\s*(?:[\w.()]+\.)?' + GET + r'\(\s*R2?\.id\.(\w+)\s*\)', t):
        if f in fields:
            put(n, fields[f])
    for n, typ in re.findall(r'@BindView\(\s*R2?\.id\.(\w+)\s*\)\s*(?:(?:public|protected|private)\s+)?([\w.<>]+)\s+\w+', t):
        put(n, typ)
    for n in re.findall(r'\.(?:replace|add)\(\s*R2?\.id\.(\w+)\s*,', t):   # a fragment's container
        put(n, 'FrameLayout', force=ids.get(n, 'View') in ('View', 'FrameLayout'))
        CONTAINERS.add(n)
    CLICKED.update(re.findall(r'R2?\.id\.(\w+)\s*,\s*"method', t) + re.findall(r'R2?\.id\.(\w+)\s*\)\s*\.\s*(?:setOnClickListener|clicked)\(', t))
    for ids_ in re.findall(r'@OnClick\(\{?([^)]*)\)', t):
        CLICKED.update(re.findall(r'R2?\.id\.(\w+)', ids_))
    tags = set(re.findall(r'(?:[sg]etTag|\.tag)\(\s*R2?\.id\.(\w+)', t))   # keys of a view's tags, not views
    looked = set(re.findall(r'\w\(\s*R2?\.id\.(\w+)\s*\)', t)) | set(re.findall(r'R2?\.id\.(\w+)\s*[,)]\s*"', t))
    for n in re.findall(r'R2?\.id\.(\w+)', t):
        if n not in tags or n in looked or n in ids:
            ids.setdefault(n, 'View')
    return ids
CONTAINERS = set()
CLICKED = set()   # ids the code takes clicks on
ID_TYPES = {}

def scopes(t):
    """(start, end, class name, parent index) of each class body in the text."""
    out = []
    # a class body, or an anonymous one that is given its row layout (new CommonRVAdapter<T>(c, list, R.layout.row) {...})
    for m in re.finditer(r'\b(?:class|interface|enum)\s+(\w+)[^{;]*\{|\bnew\s+(\w+)(?:<[^>]*>)?\([^;{}]*R2?\.layout\.\w+[^;{}]*\)\s*\{', t):
        depth, i = 1, m.end()
        while i < len(t) and depth:
            depth += {'{': 1, '}': -1}.get(t[i], 0)
            i += 1
        out.append((m.start() if m.group(2) else m.end(), i, m.group(1) or m.group(2)))
    return out
def scope_at(sc, pos):
    best = None
    for i, (a, b, _) in enumerate(sc):
        if a <= pos < b and (best is None or a >= sc[best][0]):
            best = i
    return best
def parents(sc, i):
    while i is not None:
        yield i
        a = sc[i][0]
        cands = [j for j, (x, y, _) in enumerate(sc) if x < a and sc[i][1] <= y]
        i = max(cands, key=lambda j: sc[j][0]) if cands else None

ROW_CLASS = re.compile(r'Adapter|Holder|VH$|Item|Cell|Row|Provider|Binder|Delegate')
def layout_ids(p):
    """layout -> {id: type} for one class file (and its _ViewBinding): each id goes to the layouts of
    its own scope (a row's ids to the row the adapter inflates, a header's to the header), else to
    the class's screen. Also the layouts inflated as rows."""
    t = named(files[p])
    imp = imports(t)
    pkg = (re.findall(r'^package ([\w.]+);', t, re.M) or [''])[0]
    types = id_types(t, imp, pkg)
    vb = p[:-5] + '_ViewBinding.java'
    vbt = named(files[vb]) if vb in files else ''
    if vbt:
        for k, v in id_types(vbt, imports(vbt), pkg).items():
            if types.get(k, 'View') == 'View':
                types[k] = v
    for k, v in list(types.items()):   # a view the class reads untyped, typed where another class (its base) casts it
        if v == 'View' and ID_TYPES.get(k, 'View') != 'View':
            types[k] = ID_TYPES[k]
    sc = scopes(t)
    binds = [(m.start(2), m.group(1), m.group(2)) for m in re.finditer(r'\b(\w+)\s*=\s*[^;]*?inflate\(\s*R2?\.layout\.(\w+)', t)
             if re.search(r'\b%s\s*\.\s*findViewById' % m.group(1), t)]
    bound = dict((v, n) for _, v, n in binds)   # a view inflated into a variable: ids looked up on it are its own
    in_scope = defaultdict(set)
    rows = set()
    for m in re.finditer(r'R2?\.layout\.(\w+)', t):
        n, i = m.group(1), scope_at(sc, m.start())
        if m.start(1) not in set(b[0] for b in binds):   # the layout a variable holds gets the ids looked up on it
            in_scope[i].add(n)
        before, after = t[max(0, m.start() - 40):m.start()], t[m.start():m.start() + 80]
        methods = re.findall(r'\b(\w+)\s*\([^;{()]*\)\s*(?:throws [\w., ]+)?\{', t[max(0, m.start() - 3000):m.start()])
        if (i is not None and ROW_CLASS.search(sc[i][2]) or re.search(r'createView\(\s*\w+\s*,\s*$', before)
                or re.search(r'inflate\(\s*$', before) and re.match(r'R2?\.layout\.\w+\s*,\s*\w+\s*,\s*false', after)
                and methods and re.match(r'onCreate\w*ViewHolder|get\w*View$|instantiateItem', methods[-1])):
            rows.add(n)
    main = in_scope.get(0) or (set().union(*in_scope.values()) if in_scope else set())
    out = defaultdict(dict)
    def give(ls, k):
        for l in ls:
            if k in types:
                out[l][k] = types[k]
    for m in re.finditer(r'(?:\b(\w+)\s*\.\s*)?\w*\(\s*R2?\.id\.(\w+)', t):
        var, k = m.group(1), m.group(2)
        if var in bound:
            give([[n for at, v, n in binds if v == var and at < m.start()][-1:] or [bound[var]]][0], k)
            continue
        if var and re.search(r'(?i)(holder|^vh|^h)$', var) and not ROW_CLASS.search(sc[scope_at(sc, m.start())][2] if scope_at(sc, m.start()) is not None else ''):
            give(rows, k)   # a row's holder handed to a listener of the screen: the id is the row's
            continue
        for i in parents(sc, scope_at(sc, m.start())):
            if in_scope.get(i):
                give(in_scope[i], k)
                break
    for k in re.findall(r'R2?\.id\.(\w+)', vbt):
        give(main, k)
    return out, rows

def guess_type(k):
    """A view the code looks up without a type: what its id says it is, else a plain View."""
    low = k.lower()
    if re.search(r'(^|_)(et|edit|edittext|input)(_|$)|edit', low):
        return 'EditText'
    if re.search(r'(^|_)(btn|button|submit|confirm|next|login|ok|cancel|send|save)(_|$)|button', low):
        return 'Button'
    if re.search(r'(^|_)(tv|text|textview|title|label|name|hint|tips?|desc|content|count|time|date)(_|$)|textview', low):
        return 'TextView'
    if re.search(r'(^|_)(iv|img|image|icon|avatar|logo|pic|photo)(_|$)|imageview', low):
        return 'ImageView'
    return 'View'

# a fixed label: a plain Chinese word for what the id names (the code sets the other texts)
WORDS = [('submit', '提交'), ('sub', '提交'), ('save', '保存'), ('cancel', '取消'), ('confirm', '确定'), ('ok', '确定'), ('back', '返回'),
         ('add', '添加'), ('del', '删除'), ('remove', '删除'), ('search', '搜索'), ('send', '发送'), ('next', '下一步'),
         ('login', '登录'), ('edit', '编辑'), ('more', '更多'), ('share', '分享'), ('comment', '评论'), ('refresh', '刷新'),
         ('join', '加入'), ('select', '选择'), ('agree', '同意'), ('refuse', '拒绝'), ('reject', '拒绝'), ('sign', '签到'),
         ('upload', '上传'), ('download', '下载'), ('call', '呼叫'), ('close', '关闭'), ('finish', '完成'), ('done', '完成'),
         ('commit', '提交'), ('scan', '扫一扫'), ('address', '地址'), ('email', '邮箱'), ('phone', '电话'), ('birthday', '生日'),
         ('sex', '性别'), ('work', '工作'), ('loc', '位置'), ('location', '位置'), ('file', '文件'), ('accept', '接听'),
         ('disconnect', '挂断'), ('member', '成员'), ('attachment', '附件'), ('room', '会议室'), ('remind', '提醒'),
         ('speaker', '发言设置')]
def label_of(k):
    words = re.findall(r'[a-z]+', snake(k).replace('_', ' '))
    for key, word in WORDS:
        if key in words:
            return word
    return None

# generated layouts: in the form this script writes and changed by no commit but the ones that ran it
# (those below, and those whose message names 'gen-res.py --regen'), so they can be written again; any
# other layout is hand-written and stays
GEN_COMMITS = {'a7f87c9', 'bf34291', '2929d3b', 'eef348d'}
GEN_HEAD = re.compile(r'<\?xml version="1.0" encoding="utf-8"\?>\n<LinearLayout xmlns:android="http://schemas.android.com/apk/res/android"\n    android:layout_width="match_parent" android:layout_height="(match_parent|wrap_content)" android:orientation="vertical">\n')
GEN_LINE = re.compile(r'\s*(<[\w.]+ android:id="@\+id/\w+" android:layout_width="match_parent" android:layout_height="(wrap_content|0dp" android:layout_weight="1)"( android:gravity="center_vertical" android:minHeight="48dp")?( android:text="[^"]*")?( android:orientation="vertical")?/?>'
                      r'|<[\w.]+ android:id="@\+id/\w+" android:layout_width="0dp" android:layout_height="0dp" android:visibility="gone"/>|</[\w.]+>)?$')
def generated(path):
    if not os.path.exists(path):
        return True
    s = open(path, encoding='utf-8').read()
    head = GEN_HEAD.match(s)
    if not head or not all(GEN_LINE.match(l) for l in s[head.end():].split('\n')[:-2]):
        return False
    import subprocess
    hist = subprocess.run(['git', 'log', '--format=%h %s', '--abbrev=7', '--', path], capture_output=True, text=True).stdout
    return all(h[:7] in GEN_COMMITS or 'gen-res.py --regen' in h for h in hist.splitlines())

for p in sorted(files):   # the type each id is cast to anywhere
    if not p.endswith('_ViewBinding.java'):
        vb = p[:-5] + '_ViewBinding.java'
        t = named(files[p]) + (named(files[vb]) if vb in files else '')
        for k, v in id_types(t, imports(t), (re.findall(r'^package ([\w.]+);', t, re.M) or [''])[0]).items():
            if ID_TYPES.get(k, 'View') == 'View':
                ID_TYPES[k] = v

layout_users = defaultdict(set)
for (t, n), ps in users.items():
    if t == 'layout':
        for p in ps:
            layout_users[n].add(p[:-len('_ViewBinding.java')] + '.java' if p.endswith('_ViewBinding.java') else p)
per_file = {}
def ids_of_layout(n):
    ids, row = {}, False
    for p in sorted(layout_users[n]):
        if p not in files:
            continue
        if p not in per_file:
            per_file[p] = layout_ids(p)
        out, rows = per_file[p]
        row = row or n in rows
        for k, v in out.get(n, {}).items():
            if ids.get(k, 'View') == 'View':
                ids[k] = v
    return ids, row

A = 'xmlns:android="http://schemas.android.com/apk/res/android"'
old_ids = {}
LIST = r'<\S*(RecyclerView|ListView|GridView|ExpandableListView|IndexableLayout) '
for n in sorted(need['layout']):
    if not wanted('layout', n) and not (REGEN and generated('%slayout/%s.xml' % (RES, n))):
        continue
    ids, row = ids_of_layout(n)
    views, radios, group = [], [], None
    for k in sorted(ids, key=lambda k: (not re.search(r'(Toolbar|AppBarLayout)$', ids[k]), k)):   # the toolbar on top
        typ = ids[k] if ids[k] != 'View' else guess_type(k)
        word = label_of(k) if re.search(r'(Button|CheckBox|RadioButton|Switch)$', typ) else None
        extra = ' android:text="%s"' % word if word else ''
        if typ == 'View' and k in CLICKED:   # a row the code takes clicks on: one a person can see and tap
            typ, word = 'TextView', label_of(k)
            extra = ' android:gravity="center_vertical" android:minHeight="48dp"' + (' android:text="%s"' % word if word else '')
        line = '<%s android:id="@+id/%s" android:layout_width="match_parent" android:layout_height="wrap_content"%s/>' % (typ, k, extra)
        if typ.endswith('RadioButton'):
            radios.append(line)
        elif typ.endswith('RadioGroup') and group is None:
            group = k
            views.append(None)
        else:
            views.append(line)
    # a list goes inside the pull-to-refresh layout, which goes inside the loading layout
    chain = [i for i, v in enumerate(views) if v and re.search(r'<\S*(LoadingLayout|ProgressLayout) ', v)][:1]
    chain += [i for i, v in enumerate(views) if v and re.search(r'<\S*(PtrClassicFrameLayout|PtrFrameLayout|SwipeRefreshLayout|SmartRefreshLayout) ', v)][:1]
    chain += [i for i, v in enumerate(views) if v and re.search(LIST, v)][:1]
    if len(chain) > 1:
        nested = views[chain[-1]]
        for i in reversed(chain[:-1]):
            tag = re.match(r'<(\S+)', views[i]).group(1)
            nested = views[i][:-2] + '>\n' + '\n'.join('    ' + l for l in nested.split('\n')) + '\n</%s>' % tag
        views[chain[0]] = nested
        for i in chain[1:]:
            views[i] = ''
    if not row:   # on a screen the list (or its frame) and a fragment's container take the height left
        for i, v in enumerate(views):
            if v and (i == (chain or [None])[0] or re.match(LIST, v) or re.match(r'<FrameLayout android:id="@\+id/(%s)"' % '|'.join(CONTAINERS), v)):
                views[i] = v.replace('android:layout_height="wrap_content"', 'android:layout_height="0dp" android:layout_weight="1"', 1)
    body = []
    for v in views:
        if v == '':
            continue
        if v is None:   # the first RadioGroup holds the radio buttons
            body.append('    <RadioGroup android:id="@+id/%s" android:layout_width="match_parent" android:layout_height="wrap_content" android:orientation="vertical">' % group)
            body += ['        ' + r for r in radios]
            body.append('    </RadioGroup>')
        else:
            body += ['    ' + l for l in v.split('\n')]
    if group is None:
        body += ['    ' + r for r in radios]
    path = '%slayout/%s.xml' % (RES, n)
    if os.path.exists(path) and REGEN:
        old_ids[path] = set(re.findall(r'@\+id/(\w+)', open(path, encoding='utf-8').read())) - set(ids)
        os.remove(path)
    write(path, '<?xml version="1.0" encoding="utf-8"?>\n<LinearLayout %s\n    android:layout_width="match_parent" android:layout_height="%s" android:orientation="vertical">\n%s\n</LinearLayout>\n'
          % (A, 'wrap_content' if row else 'match_parent', '\n'.join(body)))

# an id a written-again layout no longer holds (a tag key, an id of another layout) and nothing else defines
# stays defined there, on a view that takes no room (public.xml pins it; gen_values.xml is another owner's)
if old_ids:
    have = set()
    for root, _, fs in os.walk(RES):
        for f in fs:
            if f.endswith('.xml') and f not in ('gen_values.xml', 'public.xml'):
                s = open(os.path.join(root, f), encoding='utf-8').read()
                have |= set(re.findall(r'@\+id/(\w+)', s)) | set(re.findall(r'<item\s+type="id"\s+name="(\w+)"', s))
    for path, gone in sorted(old_ids.items()):
        keep = sorted(gone - have)
        if keep:
            s = open(path, encoding='utf-8').read().rsplit('</LinearLayout>', 1)[0]
            with open(path, 'w') as f:
                f.write(s + ''.join('    <%s android:id="@+id/%s" android:layout_width="0dp" android:layout_height="0dp" android:visibility="gone"/>\n'
                                    % (ID_TYPES.get(k, 'View'), k) for k in keep) + '</LinearLayout>\n')
            have |= set(keep)

# name-made texts (the words of the view's id) in any layout: a label gets a plain Chinese word for what
# it is, a text the code sets gets none
if REGEN:
    TEXT = re.compile(r'(<([\w.]+) android:id="@\+id/(\w+)"[^>]*?) android:text="([^"]*)"')
    def plain(m):
        if m.group(4) != xml_escape(text_of(m.group(3))):
            return m.group(0)
        word = label_of(m.group(3)) if re.search(r'(Button|CheckBox|RadioButton|Switch)$', m.group(2)) else None
        return m.group(1) + (' android:text="%s"' % word if word else '')
    for path in glob.glob(RES + 'layout*/*.xml'):
        s = open(path, encoding='utf-8').read()
        t = TEXT.sub(plain, s)
        if t != s:
            with open(path, 'w') as f:
                f.write(t)

# menus: the items a class tests in onOptionsItemSelected / findItem
for n in sorted(need['menu']):
    if not wanted('menu', n):
        continue
    items = set()
    for p in users[('menu', n)]:
        for k in re.findall(r'(?:case\s+|getItemId\(\)\s*==\s*|findItem\(\s*)R2?\.id\.(\w+)', files[p]):
            items.add(k)
    body = ''.join('    <item android:id="@+id/%s" android:title="%s"/>\n' % (k, xml_escape(text_of(k))) for k in sorted(items))
    write('%smenu/%s.xml' % (RES, n), '<?xml version="1.0" encoding="utf-8"?>\n<menu %s>\n%s</menu>\n' % (A, body))

for n in sorted(need['xml']):
    if wanted('xml', n):
        write('%sxml/%s.xml' % (RES, n), '<?xml version="1.0" encoding="utf-8"?>\n<paths>\n    <external-path name="external" path="."/>\n    <files-path name="files" path="."/>\n    <cache-path name="cache" path="."/>\n</paths>\n')
print('pinned', len(pins), 'values', len(values), 'layouts', len(need['layout']), file=sys.stderr)
