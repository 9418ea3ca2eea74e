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
def view_type(typ, imp, pkg):
    typ = typ.split('<')[0]
    if typ in PLAIN:
        return typ
    if typ in imp:
        return imp[typ]
    if os.path.exists(SRC + pkg.replace('.', '/') + '/' + typ + '.java'):
        return pkg + '.' + typ
    return 'View'
def class_ids(p):
    s = files[p]
    vb = p[:-5] + '_ViewBinding.java'
    texts = [s] + ([files[vb]] if vb in files else [])
    pkg = (re.findall(r'^package ([\w.]+);', s, re.M) or [''])[0]
    ids = {}
    for t in texts:
        imp = imports(t)
        for n, typ in re.findall(r'Utils\.\w+\(\s*\w+,\s*R2?\.id\.(\w+),\s*"[^"]*",\s*([\w.]+)\.class', t):
            ids[n] = view_type(typ, imp, pkg)
        for v, typ in re.findall(r'Utils\.\w+\(\s*\w+,\s*(\d{10}),\s*"[^"]*",\s*([\w.]+)\.class', t):
            if int(v) in lit_names and lit_names[int(v)][0] == 'id':
                ids[lit_names[int(v)][1]] = view_type(typ, imp, pkg)
        for typ, n in re.findall(r'\(\s*([A-Z][\w.]*)\s*\)\s*[\w.()]*?findViewById\(\s*R2?\.id\.(\w+)\s*\)', t):
            ids.setdefault(n, view_type(typ, imp, pkg))
        for n, typ in re.findall(r'@BindView\(\s*R2?\.id\.(\w+)\s*\)\s*(?:public |protected |private )?([\w.<>]+)\s+\w+', t):
            ids.setdefault(n, view_type(typ, imp, pkg))
        fields = dict((f, typ) for typ, f in re.findall(r'(?:public|protected|private)\s+(?:final\s+)?([A-Z][\w.]*)\s+(\w+)\s*;', t))
        for f, n in re.findall(r'\b(\w+)\s*=\s*(?:[\w.()]+\.)?findViewById\(\s*R2?\.id\.(\w+)\s*\)', t):
            if f in fields:
                ids.setdefault(n, view_type(fields[f], imp, pkg))
        for typ, n in re.findall(r'\b([A-Z][\w.]*)(?:<[^>]*>)?\s+\w+\s*=\s*(?:[\w.()]+\.)?findViewById\(\s*R2?\.id\.(\w+)\s*\)', t):
            ids.setdefault(n, view_type(typ, imp, pkg))
        for n in re.findall(r'R2?\.id\.(\w+)', t):
            ids.setdefault(n, 'View')
        for v in re.findall(r'\b(213\d{7}|0x7f09[0-9a-fA-F]{4})\b', t):
            v = int(v, 0)
            if v in lit_names and lit_names[v][0] == 'id':
                ids.setdefault(lit_names[v][1], 'View')
    return ids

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

layout_users = defaultdict(set)
for (t, n), ps in users.items():
    if t == 'layout':
        for p in ps:
            layout_users[n].add(p[:-len('_ViewBinding.java')] + '.java' if p.endswith('_ViewBinding.java') else p)
A = 'xmlns:android="http://schemas.android.com/apk/res/android"'
for n in sorted(need['layout']):
    if not wanted('layout', n):
        continue
    ids = {}
    for p in sorted(layout_users[n]):
        if p in files:
            for k, v in class_ids(p).items():
                if ids.get(k, 'View') == 'View':
                    ids[k] = v
    views, radios, group = [], [], None
    for k in sorted(ids):
        typ = ids[k] if ids[k] != 'View' else guess_type(k)
        extra = ' android:text="%s"' % xml_escape(text_of(k)) if re.search(r'(TextView|Button|CheckBox|RadioButton)$', typ) and 'Edit' not in typ else ''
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
    chain += [i for i, v in enumerate(views) if v and re.search(r'<\S*(PtrClassicFrameLayout|PtrFrameLayout|SwipeRefreshLayout) ', v)][:1]
    chain += [i for i, v in enumerate(views) if v and re.search(r'<\S*(RecyclerView|ListView) ', v)][:1]
    if len(chain) > 1:
        nested = views[chain[-1]]
        for i in reversed(chain[:-1]):
            tag = re.match(r'<(\S+)', views[i]).group(1)
            nested = views[i][:-2] + '>\n' + '\n'.join('    ' + l for l in nested.split('\n')) + '\n</%s>' % tag
        views[chain[0]] = nested
        for i in chain[1:]:
            views[i] = ''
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
    write('%slayout/%s.xml' % (RES, n), '<?xml version="1.0" encoding="utf-8"?>\n<LinearLayout %s\n    android:layout_width="match_parent" android:layout_height="match_parent" android:orientation="vertical">\n%s\n</LinearLayout>\n'
          % (A, '\n'.join(body)))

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
