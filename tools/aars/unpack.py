"""Unpacks each AAR of <src> into <dst>/<group>.<artifact>/ and cleans its resources for Debian's aapt (v1).

aapt v1 links against framework-res of API 29, so newer resource syntax is dropped or rewritten:
-v30+ folders, <macro>, android:lStar, <id name=.../>, format= on re-declared android: attrs, and
forward @id/ references in layouts. Writes <dst>/packages.txt (each AAR's package, for aapt's
--extra-packages) and <dst>/resdirs.txt (each cleaned res folder).
"""
import os
import re
import shutil
import sys
import zipfile

src, dst = sys.argv[1], sys.argv[2]
os.makedirs(dst, exist_ok=True)
packages, resdirs = [], []


def clean_values(text):
    text = re.sub(r"<macro\b[^>]*?(/>|>.*?</macro>)", "", text, flags=re.S)
    text = re.sub(r"<item\s+name=\"android:lStar\"[^>]*>.*?</item>", "", text, flags=re.S)
    text = re.sub(r"<attr\s+name=\"android:lStar\"[^>]*/>", "", text)
    text = re.sub(r"<attr\s+name=\"lStar\"[^>]*/>", "", text)
    text = re.sub(r"<id\s+name=", "<item type=\"id\" name=", text)
    text = re.sub(r"<attr\s+format=\"[^\"]*\"\s+(name=\"android:)", r"<attr \1", text)
    text = re.sub(r"(<attr\s+name=\"android:[^\"]+\")\s+format=\"[^\"]*\"", r"\1", text)
    return text


def clean(res):
    for folder in os.listdir(res):
        path = os.path.join(res, folder)
        version = re.search(r"-v(\d+)", folder)
        if version and int(version.group(1)) >= 30:
            shutil.rmtree(path)
            continue
        for name in os.listdir(path):
            file = os.path.join(path, name)
            if not name.endswith(".xml"):
                continue
            with open(file, encoding="utf-8") as f:
                text = f.read()
            new = text
            if folder.startswith("values"):
                new = clean_values(text)
            else:
                new = re.sub(r"\s+android:lStar=\"[^\"]*\"", "", new)
                new = re.sub(r"\s+app:lStar=\"[^\"]*\"", "", new)
                new = new.replace("\"@id/", "\"@+id/")
            if new != text:
                with open(file, "w", encoding="utf-8") as f:
                    f.write(new)


for aar in sorted(os.listdir(src)):
    if not aar.endswith(".aar"):
        continue
    out = os.path.join(dst, aar[:-4])
    if os.path.isdir(out):
        shutil.rmtree(out)
    with zipfile.ZipFile(os.path.join(src, aar)) as z:
        z.extractall(out)
    if not os.path.exists(os.path.join(out, "classes.jar")):
        with zipfile.ZipFile(os.path.join(out, "classes.jar"), "w"):
            pass
    manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
    package = re.search(r"package=\"([^\"]+)\"", manifest).group(1)
    res = os.path.join(out, "res")
    if os.path.isdir(res) and os.listdir(res):
        clean(res)
        packages.append(package)
        resdirs.append(res)

with open(os.path.join(dst, "packages.txt"), "w") as f:
    f.write(":".join(sorted(set(packages))))
with open(os.path.join(dst, "resdirs.txt"), "w") as f:
    f.write("\n".join(resdirs))
