#!/usr/bin/env python3
"""Android steps that Maven cannot do (../shared/build-notes.md): unpacks the AARs onto the class
path, packages the resources with Debian's aapt (app res first, then each library's), writes the
library R classes, checks that aapt keeps every id of the checked-in R.java, and writes
Robolectric's test_config.properties.  Usage: android-prep.py <basedir> <build dir>"""
import glob, os, re, shutil, subprocess, sys, zipfile

base, out = sys.argv[1], sys.argv[2]
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
manifest = os.path.join(base, 'src/main/AndroidManifest.xml')
app_res = os.path.join(base, 'src/main/res')
libs = []  # (package, res dir) of main-scope AARs


def unpack(scope, classes):
    os.makedirs(classes, exist_ok=True)
    main = {os.path.basename(a) for a in glob.glob(os.path.join(out, 'aars', 'main', '*.aar'))}
    for aar in sorted(glob.glob(os.path.join(out, 'aars', scope, '*.aar'))):
        name = os.path.basename(aar)[:-4]
        if scope != 'main' and os.path.basename(aar) in main:
            continue
        dest = os.path.join(out, 'aars-x', scope, name)
        if not os.path.isdir(dest):
            with zipfile.ZipFile(aar) as z:
                z.extractall(dest)
            for jar in [os.path.join(dest, 'classes.jar')] + glob.glob(os.path.join(dest, 'libs', '*.jar')):
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as j:
                        for e in j.namelist():
                            if not e.endswith('/') and not e.startswith('META-INF/versions/'):
                                j.extract(e, classes)
        rtxt = os.path.join(dest, 'R.txt')
        if scope == 'main' and os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            pkg = re.search(r'package="([^"]+)"', open(os.path.join(dest, 'AndroidManifest.xml'), encoding='utf-8').read()).group(1)
            res = os.path.join(dest, 'res')
            libs.append((pkg, res if os.path.isdir(res) else None))


def patch_res(res):
    """aapt v1 rejects <id name=".."/> and android:lStar (API 31)."""
    for f in glob.glob(os.path.join(res, 'values*', '*.xml')):
        s = open(f, encoding='utf-8').read()
        t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
        t = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', t)
        t = re.sub(r'\s*<item name="android:lStar">[^<]*</item>', '', t)
        if t != s:
            open(f, 'w', encoding='utf-8').write(t)
    for f in glob.glob(os.path.join(res, 'color*', '*.xml')):
        s = open(f, encoding='utf-8').read()
        t = re.sub(r'\s*android:lStar="[^"]*"', '', s)
        if t != s:
            open(f, 'w', encoding='utf-8').write(t)


unpack('main', os.path.join(out, 'classes'))
unpack('test', os.path.join(out, 'test-classes'))
for _, res in libs:
    if res:
        patch_res(res)

gen = os.path.join(out, 'gen')
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
symbols = os.path.join(out, 'symbols')
os.makedirs(symbols, exist_ok=True)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', manifest,
       '-I', FRAMEWORK, '-S', app_res]
for _, res in libs:
    if res:
        cmd += ['-S', res]
cmd += ['-J', gen, '--extra-packages', ':'.join(sorted({p for p, _ in libs})),
        '--output-text-symbols', symbols, '-F', os.path.join(out, 'resources.ap_')]
subprocess.run(cmd, check=True)

# androidx.core links against the styleable index of the dropped android:lStar attr: keep the name.
core_r = os.path.join(gen, 'androidx/core/R.java')
if os.path.exists(core_r):
    s = open(core_r, encoding='utf-8').read()
    if 'ColorStateListItem_android_lStar' not in s:
        s = re.sub(r'(public static (?:final )?int ColorStateListItem_alpha\s*=\s*)(\d+);',
                   lambda m: m.group(0) + '\n        public static final int ColorStateListItem_android_lStar = 2;', s, 1)
        open(core_r, 'w', encoding='utf-8').write(s)

# The app's own R is the checked-in R.java: aapt's would clash. It must keep every id.
os.remove(os.path.join(gen, 'tech/brarerix/merchant/R.java'))
aapt_ids = {}
for line in open(os.path.join(symbols, 'R.txt'), encoding='utf-8'):
    p = line.split()
    if len(p) == 4 and p[0] == 'int':
        aapt_ids[(p[1], p[2])] = int(p[3], 16)
checked, bad, cls = 0, [], None
for line in open(os.path.join(base, 'src/main/java/tech/brarerix/merchant/R.java'), encoding='utf-8'):
    m = re.search(r'static final class (\w+)', line)
    if m:
        cls = m.group(1)
    m = re.search(r'public static int (\w+)\s*=\s*(0x[0-9a-fA-F]+)', line)
    if m and cls:
        checked += 1
        if aapt_ids.get((cls, m.group(1))) != int(m.group(2), 16):
            bad.append(f'{cls}.{m.group(1)} R.java {m.group(2)} aapt {hex(aapt_ids.get((cls, m.group(1)), 0))}')
if bad:
    sys.exit('resource ids moved or missing:\n  ' + '\n  '.join(bad))
print(f'android-prep: {len(libs)} library R packages, {checked} app ids agree with R.java')

cfg = os.path.join(out, 'test-classes/com/android/tools')
os.makedirs(cfg, exist_ok=True)
with open(os.path.join(cfg, 'test_config.properties'), 'w') as f:
    f.write(f'android_resource_apk={os.path.join(out, "resources.ap_")}\n'
            f'android_merged_manifest={manifest}\n'
            'android_custom_package=tech.brarerix.merchant\n')
