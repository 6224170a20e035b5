#!/usr/bin/env python3
"""Build step: unpacks the AARs Maven copied to target/aars, links all resources with Debian's
aapt (R for the app and a small R for each library package) and writes Robolectric's test config.

Usage (from pom.xml, in the project folder): python3 tools/android_resources.py FRAMEWORK_RES_APK
"""
import os, re, shutil, subprocess, sys, zipfile

APP_PACKAGE = "bead.apps.beading.patterns"
TARGET = "target"
CLASSES = os.path.join(TARGET, "classes")
GEN = os.path.join(TARGET, "generated-sources", "r")
APK = os.path.join(TARGET, "resources.ap_")


def fix_resources(src, dst):
    """Copies a res folder, rewriting the forms aapt 10 rejects."""
    for root, _, files in os.walk(src):
        out_dir = os.path.join(dst, os.path.relpath(root, src))
        os.makedirs(out_dir, exist_ok=True)
        for name in files:
            path = os.path.join(root, name)
            out = os.path.join(out_dir, name)
            if not name.endswith(".xml"):
                shutil.copyfile(path, out)
                continue
            text = open(path, encoding="utf-8").read()
            if os.path.basename(root).startswith("values"):
                text = re.sub(r"<id\s+name=", '<item type="id" name=', text)
                text = re.sub(r'<attr\s+format="[^"]*"\s+name="android:', '<attr name="android:', text)
                text = re.sub(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
            else:
                text = text.replace('"@id/', '"@+id/')
            open(out, "w", encoding="utf-8").write(text)


def main():
    framework = sys.argv[1]
    aar_dir, unpacked = os.path.join(TARGET, "aars"), os.path.join(TARGET, "aar")
    os.makedirs(CLASSES, exist_ok=True)
    os.makedirs(GEN, exist_ok=True)
    res_dirs, packages = [], set()
    fix_resources("src/main/res", os.path.join(unpacked, "app-res"))
    for name in sorted(os.listdir(aar_dir)):
        if not name.endswith(".aar"):
            continue
        out = os.path.join(unpacked, name[:-4])
        with zipfile.ZipFile(os.path.join(aar_dir, name)) as aar:
            aar.extractall(out)
        jars = [os.path.join(out, "classes.jar")]
        libs = os.path.join(out, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
        for jar in filter(os.path.exists, jars):
            with zipfile.ZipFile(jar) as z:
                z.extractall(CLASSES, [m for m in z.namelist() if not m.startswith("META-INF/")])
        manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        if os.path.isdir(os.path.join(out, "res")):
            fix_resources(os.path.join(out, "res"), os.path.join(out, "res-fixed"))
            res_dirs.append(os.path.join(out, "res-fixed"))
        if package != APP_PACKAGE:
            packages.add(package)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", "src/main/AndroidManifest.xml", "-I", framework, "-J", GEN, "-F", APK,
           "-S", os.path.join(unpacked, "app-res")]
    for res in res_dirs:
        cmd += ["-S", res]
    if os.path.isdir("src/main/assets"):
        cmd += ["-A", "src/main/assets"]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.exit("aapt failed:\n" + result.stdout + result.stderr)

    # The app R's inner classes are made non-final so each library's R can extend them.
    r_path = os.path.join(GEN, *APP_PACKAGE.split("."), "R.java")
    r_text = open(r_path, encoding="utf-8").read()
    open(r_path, "w", encoding="utf-8").write(r_text.replace("public static final class", "public static class"))
    kinds = re.findall(r"public static final class (\w+) \{", r_text)
    for package in sorted(packages):
        folder = os.path.join(GEN, *package.split("."))
        os.makedirs(folder, exist_ok=True)
        body = "".join(f"  public static final class {k} extends {APP_PACKAGE}.R.{k} {{}}\n" for k in kinds)
        open(os.path.join(folder, "R.java"), "w").write(f"package {package};\npublic final class R {{\n{body}}}\n")

    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write(f"android_resource_apk={os.path.abspath(APK)}\n"
                f"android_merged_manifest={os.path.abspath('src/main/AndroidManifest.xml')}\n"
                f"android_custom_package={APP_PACKAGE}\n")


if __name__ == "__main__":
    main()
