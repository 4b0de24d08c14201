#!/usr/bin/env python3
"""Build step (generate-sources): puts the AARs' classes on the class path, runs Debian's aapt over the
app's and the AARs' resources (resource APK + R for the app and every library package), compiles R,
rewrites the Kotlin Android Extensions plugin for kotlin-compiler and writes Robolectric's test_config."""
import glob, os, re, shutil, subprocess, sys, zipfile

basedir, target, app_package = sys.argv[1:4]
classes = os.path.join(target, 'classes')
work = os.path.join(target, 'android')
os.makedirs(classes, exist_ok=True)
shutil.rmtree(work, ignore_errors=True)
os.makedirs(work)
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
EXTRA_R_PACKAGES = ['ir.nordetor.bisimchi']


def fix_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    return re.sub(r'<attr (?:format="[^"]*" )?(name="android:[^"]+")(?: format="[^"]*")?', r'<attr \1', text)


def copy_res(src, dst):
    for root, _, files in os.walk(src):
        rel = os.path.relpath(root, src)
        os.makedirs(os.path.join(dst, rel), exist_ok=True)
        for f in files:
            s, d = os.path.join(root, f), os.path.join(dst, rel, f)
            if not f.endswith('.xml'):
                shutil.copyfile(s, d)
                continue
            text = open(s, encoding='utf-8').read()
            if os.path.basename(root).startswith('values'):
                text = fix_values(text)
            else:
                text = text.replace('"@id/', '"@+id/')
            open(d, 'w', encoding='utf-8').write(text)


res_dirs, lib_packages, app_children = [], [], []
for aar in sorted(glob.glob(os.path.join(target, 'aars', '*.aar'))):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(work, 'aar', name)
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes, [n for n in z.namelist()
                                      if not n.startswith('META-INF/') or n.endswith('.kotlin_module')])
    manifest = open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8').read()
    pkg = re.search(r'package="([^"]+)"', manifest).group(1)
    app = re.search(r'<application[^>]*?(?:/>|>(.*?)</application>)', manifest, re.S)
    if app and app.group(1):
        app_children.append(app.group(1))
    res = os.path.join(out, 'res')
    if os.path.isdir(res) and os.listdir(res):
        fixed = os.path.join(work, 'res', name)
        copy_res(res, fixed)
        res_dirs.append(fixed)
    if os.path.exists(os.path.join(out, 'R.txt')) and os.path.getsize(os.path.join(out, 'R.txt')) > 0:
        lib_packages.append(pkg)

# merged manifest: the app's, with the libraries' <application> children
manifest = open(os.path.join(basedir, 'src/main/AndroidManifest.xml'), encoding='utf-8').read()
children = '\n'.join(app_children)
children = re.sub(r'\s+tools:[A-Za-z]+="[^"]*"', '', children).replace('${applicationId}', 'ir.nordetor.bisimchi')
manifest = manifest.replace('</application>', children + '\n</application>', 1)
merged = os.path.join(work, 'AndroidManifest.xml')
open(merged, 'w', encoding='utf-8').write(manifest)

r_src = os.path.join(work, 'r-src')
apk = os.path.join(work, 'resources.ap_')
packages = sorted(set(lib_packages + EXTRA_R_PACKAGES) - {app_package})
for p in packages + [app_package]:
    os.makedirs(os.path.join(r_src, *p.split('.')), exist_ok=True)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', merged,
       '-I', FRAMEWORK, '-S', os.path.join(basedir, 'src/main/res')]
for d in res_dirs:
    cmd += ['-S', d]
assets = os.path.join(basedir, 'src/main/assets')
if os.path.isdir(assets):
    cmd += ['-A', assets]
cmd += ['--custom-package', app_package, '--extra-packages', ':'.join(packages), '-J', r_src,
        '--output-text-symbols', work, '-F', apk]
subprocess.run(cmd, check=True)
subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '-source', '8', '-target', '8', '-d', classes]
               + glob.glob(os.path.join(r_src, '**', 'R.java'), recursive=True), check=True,
               stderr=subprocess.DEVNULL)

# Kotlin Android Extensions, rewritten for the non-embeddable compiler
kext = os.path.join(target, 'kext')
remapped = os.path.join(kext, 'kotlin-android-extensions-remapped.jar')
if not os.path.exists(remapped):
    cp = os.pathsep.join([os.path.join(kext, 'asm.jar'), os.path.join(kext, 'asm-commons.jar')])
    subprocess.run(['java', '-cp', cp, os.path.join(basedir, 'build-tools/RemapIntellij.java'),
                    os.path.join(kext, 'kotlin-android-extensions.jar'), remapped], check=True)

config_dir = os.path.join(classes, 'com/android/tools')
os.makedirs(config_dir, exist_ok=True)
with open(os.path.join(config_dir, 'test_config.properties'), 'w') as f:
    f.write(f'android_resource_apk={apk}\nandroid_merged_manifest={merged}\nandroid_custom_package={app_package}\n')
