#!/usr/bin/env python3
"""Remakes the data assets from npm data packages:
  npm install --prefix /tmp/qdata quran-json@3.1.2 quran-meta@6.0.17
  python3 tools/make-data.py [/tmp/qdata/node_modules] [EXTRA_DIR]
EXTRA_DIR, if given, gets the downloadable files listed in trans_tafseer.json beyond the four defaults."""
import json, os, re, sqlite3, sys, tempfile

NM = sys.argv[1] if len(sys.argv) > 1 else '/tmp/qdata/node_modules'
EXTRA = sys.argv[2] if len(sys.argv) > 2 else None
A = os.path.join(os.path.dirname(os.path.abspath(__file__)), '../src/main/assets')
SURAHS = range(1, 115)
SUBJECTS = [('Allah', 'আল্লাহ', '1:1, 1:2, 112:1, 112:2, 112:3, 112:4'), ('Mercy', 'রহমত', '1:1, 1:3'),
            ('Day of Judgement', 'বিচার দিবস', '1:4'), ('Seeking refuge', 'আশ্রয় প্রার্থনা', '113:1, 114:1')]

def load(*p): return json.load(open(os.path.join(NM, 'quran-json/dist/chapters', *p), encoding='utf-8'))
def ts_list(name):
    src = open(os.path.join(NM, 'quran-meta/src/lists/HafsLists.ts'), encoding='utf-8').read()
    body = re.search(r'export const %s\b[^=]*= \[(.*?)\n?\] as const' % name, src, re.S).group(1)
    return json.loads('[' + re.sub(r'//[^\n]*', '', body).strip().rstrip(',') + ']')

meta = ts_list('SurahList')[1:115]  # [startAyahId, ayahCount, revelationOrder, rukus, name, isMeccan]
idx, ch = {'en': load('en/index.json'), 'bn': load('bn/index.json')}, {}
def verses(s, lang): return ch.setdefault((s, lang), load(lang, '%d.json' % s))['verses']
def ref(ayah_id):
    s = max(i for i, m in enumerate(meta) if m[0] <= ayah_id)
    return s + 1, ayah_id - meta[s][0] + 1
def sample_tafsir(s, a): return 'Sample tafsir text for %d:%d.' % (s, a)

def db(path, version, script, rows):
    if os.path.exists(path): os.remove(path)
    c = sqlite3.connect(path)
    c.executescript(script + ";CREATE TABLE android_metadata (locale TEXT);INSERT INTO android_metadata VALUES ('en_US')")
    for table, rs in rows.items():
        for r in rs: c.execute('INSERT INTO %s VALUES (%s)' % (table, ','.join('?' * len(r))), r)
    c.execute('PRAGMA user_version = %d' % version)
    c.commit(); c.execute('VACUUM'); c.close()
    return os.path.getsize(path)

os.makedirs(A + '/databases', exist_ok=True)
quran, words = [], []
for s in SURAHS:
    for v in verses(s, 'en'):
        g = meta[s - 1][0] + v['id'] - 1
        quran.append((g, s, v['id'], v['text'], v['text'], g, g, g, sample_tafsir(s, v['id'])))
        for w, t in enumerate(v['text'].split(), 1):
            words.append((len(words) + 1, s, v['id'], w, t, 'sample', 'sample',
                          'http://verses.quran.com/wbw/%03d_%03d_%03d.mp3' % (s, v['id'], w)))
juz, pages, hizb = ts_list('JuzList')[1:31], ts_list('PageList')[1:605], ts_list('HizbQuarterList')[1:241:4]
drawer = ('thanks', 'thanks_en', 'library_address', 'about_tafir', 'contact_us', 'contact_us_en', 'about_us', 'about_us_en')
db(A + '/databases/wordbyword.db', 30, '''
CREATE TABLE sura (_index INTEGER PRIMARY KEY, _ayas INTEGER, _start INTEGER, _order INTEGER, _rukus INTEGER,
  _name TEXT, _name_en TEXT, _name_bn TEXT, _meaning TEXT, _meaning_bn TEXT, _type TEXT);
CREATE TABLE quran (_id INTEGER PRIMARY KEY, surah_id INTEGER, verse_id INTEGER, arabic TEXT, arabic_indo_pak TEXT,
  tafsir_kathir INTEGER, tafsir_fmazid INTEGER, tafsir_kathir_mujibor INTEGER, bn_kasir TEXT);
CREATE TABLE bywords (_id INTEGER PRIMARY KEY, surah_id INTEGER, verse_id INTEGER, words_id INTEGER, words_ar TEXT,
  translate_bn TEXT, translate_en TEXT, audio_url TEXT);
CREATE TABLE juz (_index INTEGER PRIMARY KEY, _sura INTEGER, _aya INTEGER);
CREATE TABLE page (_index INTEGER PRIMARY KEY, _sura INTEGER, _aya INTEGER);
CREATE TABLE hijb (_index INTEGER PRIMARY KEY, _sura INTEGER, _aya INTEGER);
CREATE TABLE subjectwise (_id INTEGER PRIMARY KEY, title TEXT, field2 TEXT);
CREATE TABLE subjectwise_bn (_id INTEGER PRIMARY KEY, title TEXT, field2 TEXT);
CREATE TABLE drawer_items (%s);
CREATE INDEX quran_surah ON quran (surah_id, verse_id);
CREATE INDEX bywords_surah ON bywords (surah_id, verse_id)''' % ', '.join(c + ' TEXT' for c in drawer), {
    'sura': [(i + 1, m[1], m[0], m[2], m[3], e['name'], e['transliteration'], e['transliteration'], e['translation'],
              b['translation'], 'Meccan' if m[5] else 'Medinan') for i, (m, e, b) in enumerate(zip(meta, idx['en'], idx['bn']))],
    'quran': quran, 'bywords': words,
    'juz': [(i + 1,) + ref(a) for i, a in enumerate(juz)], 'page': [(i + 1,) + ref(a) for i, a in enumerate(pages)],
    'hijb': [(i + 1,) + ref(a) for i, a in enumerate(hizb)],
    'subjectwise': [(i + 1, en, f) for i, (en, bn, f) in enumerate(SUBJECTS)],
    'subjectwise_bn': [(i + 1, bn, f) for i, (en, bn, f) in enumerate(SUBJECTS)],
    'drawer_items': [tuple('<p>Sample text (%s).</p>' % c for c in drawer)]})

book_suras = [(1, '/1/2/'), (112, '/3/4/'), (113, '/5/'), (114, '/6/')]
for name in ('nurani_quran.db', 'hafezi_quran.db'):
    db(A + '/databases/' + name, 3, '''
CREATE TABLE sura (id INTEGER PRIMARY KEY, name TEXT, name_ar TEXT, meaning TEXT, pages TEXT, page_of_hafezi INTEGER);
CREATE TABLE para (id INTEGER PRIMARY KEY, name TEXT, name_ar TEXT, pages TEXT, start_page INTEGER, end_page INTEGER)''', {
        'sura': [(s, idx['en'][s - 1]['transliteration'], idx['en'][s - 1]['name'], idx['en'][s - 1]['translation'], p,
                  int(p.split('/')[1])) for s, p in book_suras],
        'para': [(1, 'Para 1', 'الجزء ١', '/1/2/', 1, 2), (30, 'Para 30', 'الجزء ٣٠', '/3/4/5/6/', 3, 6)]})

TRANS = 'CREATE VIRTUAL TABLE verses USING fts3(ayah INTEGER, sura INTEGER, text TEXT)'
TAFS = 'CREATE VIRTUAL TABLE verses USING fts3(ayah INTEGER, surah INTEGER, tafsir_text TEXT, text TEXT)'
KEYED = 'CREATE VIRTUAL TABLE verses USING fts3(id INTEGER, text TEXT)'
def trans(lang): return [(v['id'], s, v['translation']) for s in SURAHS for v in verses(s, lang)]
def tafs(lang): return [(v['id'], s, sample_tafsir(s, v['id']), v['translation']) for s in SURAHS for v in verses(s, lang)]
entries = [  # file_name, name, lang, type, schema, version, rows, shipped in assets
    ('bn_bayaan', 'Bengali - Muhiuddin Khan', 'bn', 'translation', TRANS, 1, lambda: trans('bn'), True),
    ('en_sahih', 'English - Saheeh International', 'en', 'translation', TRANS, 1, lambda: trans('en'), True),
    ('en_kathir', 'English - Sample tafsir (Ibn Kathir)', 'en', 'tafseer', TAFS, 100, lambda: tafs('en'), True),
    ('bn_zakariya', 'Bengali - Sample tafsir (Zakariya)', 'bn', 'tafseer', TAFS, 100, lambda: tafs('bn'), True),
    ('fr_hamidullah', 'French - Muhammad Hamidullah', 'fr', 'translation', TRANS, 1, lambda: trans('fr'), False),
    ('ur_maududi', "Urdu - Abul A'la Maududi", 'ur', 'translation', TRANS, 1, lambda: trans('ur'), False),
    ('bn_kathir', 'Bengali - Sample tafsir (Ibn Kathir)', 'bn', 'tafseer', KEYED, 100,
     lambda: [(q[5], sample_tafsir(q[1], q[2])) for q in quran], False)]
out, tmp = [], tempfile.mkdtemp()
for f, name, lang, typ, schema, ver, rows, shipped in entries:
    path = os.path.join(A if shipped else (EXTRA or tmp), f)
    if EXTRA: os.makedirs(EXTRA, exist_ok=True)
    out.append({'name': name, 'file_name': f, 'lang': lang, 'link': 'http://files.example/' + f,
                'size': db(path, ver, schema, {'verses': rows()}), 'type': typ})
json.dump({'trans_tafseers': out}, open(A + '/trans_tafseer.json', 'w', encoding='utf-8'), ensure_ascii=False, indent=1)
