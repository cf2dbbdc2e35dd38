"""Runs kapt (stubs and annotation processing) on the app's sources with the embeddable Kotlin compiler.

kotlin-maven-plugin's own kapt goal can't be used: the Android Extensions plugin needs the embeddable
compiler, and the plugin's kapt is built for the other one. Room makes FitnessDB_Impl and the DAOs,
Glide makes GlideApp.
Usage: kapt.py <tools/aars/target> <build dir> <pom.xml> <class path>
"""
import os
import shutil
import subprocess
import sys
from xml.etree import ElementTree

tools, build, pom, classpath = sys.argv[1:5]
# the source roots are pom.xml's sourceDirectory (stubs/) and the parts it adds with build-helper-maven-plugin
names = {"${project.basedir}": os.path.dirname(os.path.abspath(pom)), "${project.build.directory}": build}
names["${src}"] = os.path.join(names["${project.basedir}"], "src", "main", "java")
roots = []
tree = ElementTree.parse(pom)
elements = list(tree.iter("{http://maven.apache.org/POM/4.0.0}sourceDirectory"))
for element in elements + list(tree.iter("{http://maven.apache.org/POM/4.0.0}source")):
    root = element.text.strip()
    for name, value in names.items():
        root = root.replace(name, value)
    roots.append(root)
# files the compiler plugin excludes (relative to a source root) are left out here too: a root that
# holds one is replaced by its entries, down the excluded file's path
excludes = [e.text.strip() for e in tree.iter("{http://maven.apache.org/POM/4.0.0}exclude") if e.text.strip().endswith(".java")]


def without(root, excluded):
    if not os.path.exists(os.path.join(root, excluded)):
        return [root]
    head, _, rest = excluded.partition("/")
    if not rest:
        return [os.path.join(root, n) for n in os.listdir(root) if n != head]
    return [os.path.join(root, n) for n in os.listdir(root) if n != head] + without(os.path.join(root, head), rest)


for excluded in excludes:
    roots = [part for root in roots for part in without(root, excluded)]
sources = os.path.join(build, "generated-sources", "kapt")
roots = [r for r in roots if os.path.exists(r) and os.path.abspath(r) != os.path.abspath(sources)]
compiler = open(os.path.join(tools, "kapt-compiler.txt")).read().strip().split(os.pathsep)
processors = open(os.path.join(tools, "processors.txt")).read().strip().split(os.pathsep)
kapt_jar = [j for j in compiler if "kotlin-annotation-processing-embeddable" in j][0]
extensions = [j for j in compiler if "kotlin-android-extensions" in j][0]
res = os.path.join(os.path.dirname(build.rstrip("/")), "src", "main", "res")

for folder in ("kapt-stubs", "kapt-classes", "kapt-out"):
    shutil.rmtree(os.path.join(build, folder), ignore_errors=True)
shutil.rmtree(sources, ignore_errors=True)
os.makedirs(sources)

kapt = "plugin:org.jetbrains.kotlin.kapt3:"
android = "plugin:org.jetbrains.kotlin.android:"
command = ["java", "-Xmx6g", "-cp", os.pathsep.join(j for j in compiler if j not in (kapt_jar, extensions)),
           "org.jetbrains.kotlin.cli.jvm.K2JVMCompiler",
           "-Xplugin=" + kapt_jar, "-Xplugin=" + extensions,
           "-P", kapt + "sources=" + sources,
           "-P", kapt + "classes=" + os.path.join(build, "kapt-classes"),
           "-P", kapt + "stubs=" + os.path.join(build, "kapt-stubs"),
           "-P", kapt + "aptMode=stubsAndApt",
           "-P", kapt + "correctErrorTypes=true",
           "-P", android + "variant=main;" + res,
           "-P", android + "package=com.seltafen.fitness",
           "-P", android + "experimental=true",
           "-P", android + "defaultCacheImplementation=hashMap",
           "-Xskip-metadata-version-check", "-Xnullability-annotations=@android.annotation:ignore", "-nowarn", "-jvm-target", "1.8", "-no-stdlib", "-no-reflect",
           "-cp", classpath, "-d", os.path.join(build, "kapt-out")]
for jar in processors:
    command += ["-P", kapt + "apclasspath=" + jar]
subprocess.run(command + roots, check=True)
