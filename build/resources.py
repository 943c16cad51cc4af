#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): unpacks the AARs that Maven copied,
puts their classes on the class path, adapts their resources for Debian's aapt,
runs aapt for R and the resource table, and writes Robolectric's test_config.properties.
The app's assets go to aapt and Robolectric as target/assets: src/main/assets plus pdf.js
(pdfjs/build/pdf.min.js and pdf.worker.min.js, which pdfjs/web/viewer.html loads), taken from npm's
pdfjs-dist (fetched with `npm pack` into target/, not committed).

Usage: resources.py <project dir> <target dir>
"""
import glob, os, re, shutil, subprocess, sys, tarfile, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
# The first commit holds this library's R (src/main/java/com/google/android/play/corecommon/R.java).
OWN_R = {"com.google.android.play.corecommon"}

project, target = sys.argv[1], sys.argv[2]
exploded = os.path.join(target, "aars", "exploded")
adapted = os.path.join(target, "aars", "res")
gen = os.path.join(target, "generated-sources", "r")
apk = os.path.join(target, "resources.ap_")
manifest = os.path.join(project, "src", "main", "AndroidManifest.xml")
app_res = os.path.join(project, "src", "main", "res")
assets = os.path.join(project, "src", "main", "assets")
merged_assets = os.path.join(target, "assets")
# The last pdfjs-dist line whose build/ still holds pdf.min.js and pdf.worker.min.js.
PDFJS = "3.11.174"


def newest(paths):
    t = 0
    for p in paths:
        for root, _, files in os.walk(p) if os.path.isdir(p) else [(os.path.dirname(p), [], [os.path.basename(p)])]:
            for f in files:
                fp = os.path.join(root, f)
                if os.path.exists(fp):
                    t = max(t, os.path.getmtime(fp))
    return t


def unpack(aar, classes_dir):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(exploded, name)
    shutil.rmtree(out, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for member in z.namelist():
                    if member.endswith(".class"):
                        z.extract(member, classes_dir)
    return out


def adapt_values(text):
    text = re.sub(r"<id\s+name=", '<item type="id" name=', text)
    text = re.sub(r'(<item type="id" name="[^"]*")\s*/>', r"\1/>", text)
    text = re.sub(r'(<item type="id" name="[^"]*")>\s*</id>', r"\1/>", text)
    text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')

    def styleable(m):
        text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", m.group(0))
        return re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r"<attr \1", text)

    return re.sub(r"<declare-styleable.*?</declare-styleable>", styleable, text, flags=re.S)


def adapt(src_res, dst_res):
    shutil.rmtree(dst_res, ignore_errors=True)
    for folder in sorted(os.listdir(src_res)):
        if re.search(r"-v3\d", folder):
            continue
        src_dir, dst_dir = os.path.join(src_res, folder), os.path.join(dst_res, folder)
        os.makedirs(dst_dir, exist_ok=True)
        for f in os.listdir(src_dir):
            src, dst = os.path.join(src_dir, f), os.path.join(dst_dir, f)
            if not f.endswith(".xml"):
                shutil.copy(src, dst)
                continue
            with open(src, encoding="utf-8") as fh:
                text = fh.read()
            if folder.startswith("values"):
                text = adapt_values(text)
            elif folder.startswith("layout"):
                text = text.replace('"@id/', '"@+id/')
            with open(dst, "w", encoding="utf-8") as fh:
                fh.write(text)


def package_of(aar_dir):
    path = os.path.join(aar_dir, "AndroidManifest.xml")
    if not os.path.exists(path):
        return None
    m = re.search(r'package="([^"]+)"', open(path, encoding="utf-8").read())
    return m.group(1) if m else None


def merge_assets():
    shutil.rmtree(merged_assets, ignore_errors=True)
    shutil.copytree(assets, merged_assets)
    tgz = os.path.join(target, "pdfjs-dist-%s.tgz" % PDFJS)
    if not os.path.exists(tgz):
        subprocess.run(["npm", "pack", "pdfjs-dist@" + PDFJS, "--pack-destination", target, "--prefer-offline", "--silent"],
                       check=True, stdout=subprocess.DEVNULL)
    with tarfile.open(tgz) as t:
        for name in ("pdf.min.js", "pdf.worker.min.js"):
            dst = os.path.join(merged_assets, "pdfjs", "build", name)
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            with open(dst, "wb") as fh:
                fh.write(t.extractfile("package/build/" + name).read())


def main():
    stamp = os.path.join(target, "aars", ".stamp")
    inputs = [app_res, manifest, assets, os.path.join(project, "pom.xml"), __file__]
    if os.path.exists(stamp) and os.path.exists(os.path.join(target, "classes")) \
            and os.path.getmtime(stamp) >= newest(inputs):
        return
    classes = os.path.join(target, "classes")
    test_classes = os.path.join(target, "test-classes")
    os.makedirs(classes, exist_ok=True)
    os.makedirs(test_classes, exist_ok=True)
    for aar in glob.glob(os.path.join(target, "aars", "test", "*.aar")):
        unpack(aar, test_classes)
    res_dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(target, "aars", "main", "*.aar"))):
        out = unpack(aar, classes)
        pkg = package_of(out)
        if pkg and pkg not in OWN_R and pkg != "com.ixnevan" and pkg not in packages:
            packages.append(pkg)
        res = os.path.join(out, "res")
        if os.path.isdir(res) and os.listdir(res):
            dst = os.path.join(adapted, os.path.basename(out))
            adapt(res, dst)
            res_dirs.append(dst)
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest, "-S", app_res]
    for d in res_dirs:
        cmd += ["-S", d]
    merge_assets()
    cmd += ["-A", merged_assets]
    cmd += ["-I", FRAMEWORK, "-J", gen, "-F", apk, "--extra-packages", ":".join(packages)]
    subprocess.run(cmd, check=True)
    config = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as fh:
        fh.write("android_resource_apk=%s\n" % apk)
        fh.write("android_merged_manifest=%s\n" % manifest)
        fh.write("android_merged_assets=%s\n" % merged_assets)
        fh.write("android_custom_package=com.ixnevan\n")
    open(stamp, "w").close()


main()
