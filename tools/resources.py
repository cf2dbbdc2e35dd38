"""Makes R, BuildConfig and the resource APK with Debian's aapt (v1), in one run so that ids agree.

Usage: resources.py <project dir> <unpacked AARs dir> <framework-res.apk> <build dir> <version code>
R is written for the manifest package, the other R packages the code imports, and each AAR's package.
"""
import os
import subprocess
import sys

project, aars, framework, build, version = sys.argv[1:6]
# the R packages the code imports besides the manifest package
OWN_PACKAGES = ["com.seltafen.fitness.ui", "com.phytgurl.app"]
BUILD_CONFIG_PACKAGES = ["com.seltafen.fitness", "com.seltafen.fitness.ui", "com.seltafen.repository"]

out = os.path.join(build, "generated-sources", "r")
os.makedirs(out, exist_ok=True)
with open(os.path.join(aars, "packages.txt")) as f:
    packages = [p for p in f.read().split(":") if p]
with open(os.path.join(aars, "resdirs.txt")) as f:
    resdirs = [d for d in f.read().split("\n") if d]

command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(project, "src", "main", "AndroidManifest.xml"),
           "-I", framework, "-J", out, "-F", os.path.join(build, "resources.ap_"),
           "--extra-packages", ":".join(OWN_PACKAGES + packages),
           "-S", os.path.join(project, "src", "main", "res")]
for res in resdirs:
    command += ["-S", res]
assets = os.path.join(project, "src", "main", "assets")
if os.path.isdir(assets):
    command += ["-A", assets]
subprocess.run(command, check=True)

for package in BUILD_CONFIG_PACKAGES:
    folder = os.path.join(out, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "BuildConfig.java"), "w") as f:
        f.write(f"""package {package};

public final class BuildConfig {{
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.seltafen.fitness";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = {version};
    public static final String VERSION_NAME = "2.3.06";
    public static final int BuildVersionCode = {version};
}}
""")
