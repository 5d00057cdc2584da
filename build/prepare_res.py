#!/usr/bin/env python3
"""generate-sources step of pom.xml (run by exec-maven-plugin; all paths come from the pom).

1. Unpacks each AAR copied by maven-dependency-plugin: classes.jar and libs/*.jar into
   target/classes (test-only AARs into target/test-classes); res/, R.txt and manifest into
   target/aar/NAME. Done once per AAR (marker files).
2. Rewrites library res for Debian's aapt v1 and framework-res API 29 (see fix_lib_res).
3. Runs aapt: target/resources.ap_ and the app's R (constant ids) in --r-out; writes an R for
   every library package with a non-empty R.txt (its symbols, non-final, app values).
   Skipped when no input changed.
4. Writes target/test-classes/com/android/tools/test_config.properties (Robolectric binary res).
5. Copies the source roots (minus --excludes globs) to --src-out, which the compilers read.
"""
import argparse, fnmatch, glob, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

FW = "/usr/share/android-framework-res/framework-res.apk"
ANDROID_NS = "http://schemas.android.com/apk/res/android"
for p, u in (("android", ANDROID_NS), ("app", "http://schemas.android.com/apk/res-auto"),
             ("tools", "http://schemas.android.com/tools"),
             ("xliff", "urn:oasis:names:tc:xliff:document:1.2"),
             ("aapt", "http://schemas.android.com/aapt")):
    ET.register_namespace(p, u)

a = argparse.ArgumentParser()
for k in ("target", "manifest", "res", "package", "src-out", "r-out", "excludes", "test-src",
          "test-src-out", "test-excludes"):
    a.add_argument("--" + k, default="")
a.add_argument("--src", action="append", default=[])
args = a.parse_args()
T = args.target
HERE = os.path.abspath(__file__)


def log(*m):
    print("[prepare_res]", *m, flush=True)


def newest(paths):
    m = 0.0
    for p in paths:
        if os.path.isdir(p):
            for d, _, fs in os.walk(p):
                m = max([m, os.path.getmtime(d)] + [os.path.getmtime(os.path.join(d, f)) for f in fs])
        elif os.path.exists(p):
            m = max(m, os.path.getmtime(p))
    return m


# ---------------------------------------------------------------- framework names (API 29)
def framework_names():
    cache = os.path.join(T, "framework-public.txt")
    if not os.path.exists(cache):
        out = subprocess.run(["aapt", "dump", "resources", FW], capture_output=True, text=True).stdout
        names = set()
        for m in re.finditer(r"spec resource 0x\w+ android:(\w+)/(\S+): flags=0x(\w+)", out):
            if int(m.group(3), 16) & 0x40000000:
                names.add(m.group(1) + "/" + m.group(2))
        with open(cache, "w") as f:
            f.write("\n".join(sorted(names)))
    return set(open(cache).read().split())


FWN = None


def fw_ok(typ, name):
    return f"{typ}/{name}" in FWN


REF = re.compile(r"[@?]android:(?:(\w+)/)?([\w.]+)")


def refs_ok(text):
    """False when text references a framework resource API 29 does not have (publicly)."""
    for m in REF.finditer(text or ""):
        typ = m.group(1) or "attr"
        if typ in ("id",):
            continue
        if not fw_ok(typ, m.group(2)):
            return False
    return True


# ---------------------------------------------------------------- 1. unpack AARs
def unpack(aar, classes_dir, files):
    """files: set of paths (relative to classes_dir) this AAR puts there, filled in."""
    name = os.path.basename(aar)[:-4]
    out = os.path.join(T, "aar", name)
    marker = out + ".done"
    listing = os.path.join(out, "classes.txt")
    if os.path.exists(marker) and os.path.getmtime(marker) >= os.path.getmtime(aar) \
            and os.path.exists(os.path.join(classes_dir, ".aar-classes")):
        files.update(open(listing).read().split("\n"))
        return out
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(out)
    mine = set()
    with zipfile.ZipFile(aar) as z:
        for n in z.namelist():
            if n.startswith("res/") or n in ("R.txt", "AndroidManifest.xml"):
                z.extract(n, out)
            elif n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar")):
                jar = z.extract(n, out)
                with zipfile.ZipFile(jar) as j:
                    for e in j.namelist():
                        if not e.endswith("/") and e != "META-INF/MANIFEST.MF":
                            j.extract(e, classes_dir)
                            mine.add(e)
    with open(listing, "w") as f:
        f.write("\n".join(sorted(mine)))
    files.update(mine)
    if os.path.isdir(os.path.join(out, "res")):
        fix_lib_res(os.path.join(out, "res"), os.path.join(out, "res-fixed"))
    open(marker, "w").close()
    return out


# ---------------------------------------------------------------- 2. res rewriting
PLACEHOLDERS = set()  # android:X attrs unknown to API 29 used in styleables


def vnum(folder):
    m = re.search(r"-v(\d+)(?:-|$)", folder)
    return int(m.group(1)) if m else 0


def fix_lib_res(src, dst):
    shutil.rmtree(dst, ignore_errors=True)
    macros = {}
    values_files = []
    for folder in sorted(os.listdir(src)):
        if vnum(folder) > 29:
            continue
        for f in os.listdir(os.path.join(src, folder)):
            if folder.startswith("values") and f.endswith(".xml"):
                values_files.append((folder, f))
                root = ET.parse(os.path.join(src, folder, f)).getroot()
                for m in root.findall("macro"):
                    macros[m.get("name")] = (m.text or "").strip()
    for _ in range(5):  # macros that name macros
        macros = {k: re.sub(r"@macro/(\w+)", lambda m: macros.get(m.group(1), m.group(0)), v)
                  for k, v in macros.items()}

    def unmacro(s):
        return re.sub(r"@macro/(\w+)", lambda m: macros.get(m.group(1), m.group(0)), s)

    defined_attrs = set()
    for folder in sorted(os.listdir(src)):
        if vnum(folder) > 29:
            continue
        os.makedirs(os.path.join(dst, folder), exist_ok=True)
        for f in os.listdir(os.path.join(src, folder)):
            sp, dp = os.path.join(src, folder, f), os.path.join(dst, folder, f)
            if not f.endswith(".xml"):
                shutil.copyfile(sp, dp)
            elif folder.startswith("values"):
                fix_values(sp, dp, unmacro, defined_attrs)
            else:
                fix_xml(sp, dp, unmacro)


def fix_values(sp, dp, unmacro, defined_attrs):
    tree = ET.parse(sp)
    root = tree.getroot()
    for el in list(root):
        tag = el.tag
        if tag in ("macro", "overlayable", "staging-public-group", "staging-public-group-final"):
            root.remove(el)
            continue
        if el.text:
            el.text = unmacro(el.text)
        if tag == "id":
            el.tag = "item"
            el.set("type", "id")
            el.text = None
        elif tag == "dimen" and (el.text or "").strip().endswith("%"):
            el.tag = "item"
            el.set("type", "dimen")
            el.set("format", "fraction")
        elif tag == "attr" and el.get("format") is not None or tag == "attr" and len(el):
            if el.get("name") in defined_attrs:
                root.remove(el)
            defined_attrs.add(el.get("name"))
        elif tag == "declare-styleable":
            seen = set()
            for at in list(el):
                n = at.get("name", "")
                if n.startswith("android:") and not fw_ok("attr", n[8:]):
                    PLACEHOLDERS.add(n[8:])
                    n = "android_" + n[8:]
                    at.attrib.clear()
                    at.set("name", n)
                    for c in list(at):
                        at.remove(c)
                if n.startswith("android:"):
                    at.attrib.clear()
                    at.set("name", n)
                    for c in list(at):
                        at.remove(c)
                if n in seen:
                    el.remove(at)
                    continue
                seen.add(n)
                if not n.startswith("android:") and (at.get("format") is not None or len(at)):
                    if n in defined_attrs:
                        for k in list(at.attrib):
                            if k != "name":
                                del at.attrib[k]
                        for c in list(at):
                            at.remove(c)
                    defined_attrs.add(n)
        elif tag == "style":
            if el.get("parent") and not refs_ok(el.get("parent")):
                el.set("parent", "")
            for it in list(el):
                it.text = unmacro(it.text or "")
                n = it.get("name", "")
                if (n.startswith("android:") and not fw_ok("attr", n[8:])) or not refs_ok(it.text):
                    el.remove(it)
        elif tag in ("array", "string-array", "integer-array"):
            for it in list(el):
                it.text = unmacro(it.text or "")
                if not refs_ok(it.text):
                    el.remove(it)
        elif not refs_ok(el.text):
            root.remove(el)
    tree.write(dp, encoding="utf-8", xml_declaration=True)


ATTR = re.compile(r'\s(android:([\w]+))\s*=\s*"([^"]*)"')


def fix_xml(sp, dp, unmacro):
    text = unmacro(open(sp, encoding="utf-8").read())

    def attr(m):
        if not fw_ok("attr", m.group(2)) or not refs_ok(m.group(3)):
            return ""
        return m.group(0)
    text = ATTR.sub(attr, text)
    text = re.sub(r'="(?:[^"]*?)(\?android:(?:attr/)?\w+|@android:\w+/[\w.]+)"',
                  lambda m: m.group(0) if refs_ok(m.group(1)) else '="@null"', text)
    text = re.sub(r'"@id/', '"@+id/', text)
    with open(dp, "w", encoding="utf-8") as f:
        f.write(text)


# ---------------------------------------------------------------- 3. aapt + R classes
def manifest_package(path):
    m = re.search(r'\spackage\s*=\s*"([^"]+)"', open(path, encoding="utf-8").read())
    return m.group(1) if m else None


def merged_manifest():
    """The app manifest with ${applicationId}/${packageName} filled in and package= set."""
    out = os.path.join(T, "merged", "AndroidManifest.xml")
    src = args.manifest
    if not os.path.exists(src):
        sys.exit(f"[prepare_res] no manifest at {src}")
    text = open(src, encoding="utf-8").read()
    text = text.replace("${applicationId}", args.package).replace("${packageName}", args.package)
    if not re.search(r"<manifest[^>]*\spackage=", text):
        text = re.sub(r"<manifest\b", f'<manifest package="{args.package}"', text, count=1)
    if "<uses-sdk" not in text:
        text = re.sub(r"(<manifest\b[^>]*>)", r'\1\n    <uses-sdk android:minSdkVersion="24" '
                      r'android:targetSdkVersion="35"/>', text, count=1)
    os.makedirs(os.path.dirname(out), exist_ok=True)
    if not os.path.exists(out) or open(out, encoding="utf-8").read() != text:
        with open(out, "w", encoding="utf-8") as f:
            f.write(text)
    return out


def parse_app_r(path):
    vals, cls = {}, None
    text = open(path, encoding="utf-8").read()
    text = re.sub(r"/\*.*?\*/", "", text, flags=re.S)
    for m in re.finditer(r"class (\w+) \{|static final int(\[\])? (\w+)\s*=\s*([^;]*);", text):
        if m.group(1):
            cls = m.group(1)
        else:
            v = m.group(4).strip()
            vals[(cls, m.group(3))] = v
    return vals


def write_lib_r(pkg, symbols, app):
    lines = [f"package {pkg};", "", "public final class R {"]
    for typ in sorted(symbols):
        lines.append(f"  public static final class {typ} {{")
        for kind, name in sorted(symbols[typ]):
            v = app.get((typ, name))
            if kind == "int[]":
                lines.append(f"    public static int[] {name} = {v or '{}'};")
            else:
                lines.append(f"    public static int {name} = {v or '0'};")
        lines.append("  }")
    lines.append("}")
    d = os.path.join(args.r_out, *pkg.split("."))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "R.java"), "w") as f:
        f.write("\n".join(lines) + "\n")


def run_aapt(libs):
    manifest = merged_manifest()
    ap = os.path.join(T, "resources.ap_")
    app_r = os.path.join(args.r_out, *args.package.split("."), "R.java")
    res_dirs = [args.res] if os.path.isdir(args.res) else []
    ph = os.path.join(T, "res-placeholders")
    assets = os.path.join(os.path.dirname(args.res), "assets")
    inputs = res_dirs + [manifest, HERE] + [l + ".done" for l in libs]
    if os.path.isdir(assets):
        inputs.append(assets)
    if os.path.exists(ap) and os.path.exists(app_r) and newest(inputs) < os.path.getmtime(ap):
        log("resources up to date")
        return manifest, ap
    # placeholder attrs for android:X attrs that API 29 lacks (kept per library in a file)
    for l in libs:
        f = os.path.join(l, "placeholders.txt")
        if os.path.exists(f):
            PLACEHOLDERS.update(open(f).read().split())
    os.makedirs(os.path.join(ph, "values"), exist_ok=True)
    with open(os.path.join(ph, "values", "placeholder_attrs.xml"), "w") as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for n in sorted(PLACEHOLDERS):
            f.write(f'  <attr name="android_{n}" format="reference|color|dimension|float|'
                    f'integer|boolean|string|fraction"/>\n')
        f.write("</resources>\n")
    shutil.rmtree(args.r_out, ignore_errors=True)
    os.makedirs(args.r_out)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-crunch", "-M", manifest,
           "-I", FW, "-J", args.r_out, "-F", ap, "--custom-package", args.package]
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    for d in res_dirs + [ph] + [os.path.join(l, "res-fixed") for l in libs
                                if os.path.isdir(os.path.join(l, "res-fixed"))]:
        cmd += ["-S", d]
    log("aapt with", len(cmd) // 2 - 8, "res dirs")
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        print(r.stdout, r.stderr, file=sys.stderr)
        if os.path.exists(ap):
            os.remove(ap)
        sys.exit("[prepare_res] aapt failed")
    app = parse_app_r(app_r)
    pkgs = {}
    for l in libs:
        rt, mf = os.path.join(l, "R.txt"), os.path.join(l, "AndroidManifest.xml")
        if not os.path.exists(rt) or os.path.getsize(rt) == 0 or not os.path.exists(mf):
            continue
        pkg = manifest_package(mf)
        if not pkg or pkg == args.package:
            continue
        syms = pkgs.setdefault(pkg, {})
        for line in open(rt):
            p = line.split()
            if len(p) >= 3:
                syms.setdefault(p[1], set()).add((p[0], p[2]))
    for pkg, syms in pkgs.items():
        write_lib_r(pkg, syms, app)
    log("R for", args.package, "and", len(pkgs), "library packages")
    return manifest, ap


def main():
    global FWN
    os.makedirs(T, exist_ok=True)
    FWN = framework_names()
    main_aars = sorted(glob.glob(os.path.join(T, "aars", "main", "*.aar")))
    names = {os.path.basename(x) for x in main_aars}
    test_aars = [x for x in sorted(glob.glob(os.path.join(T, "aars", "all", "*.aar")))
                 if os.path.basename(x) not in names]
    classes, tclasses = os.path.join(T, "classes"), os.path.join(T, "test-classes")
    libs, main_files, test_files = [], set(), set()
    for aar in main_aars:
        PLACEHOLDERS.clear()
        out = unpack(aar, classes, main_files)
        if PLACEHOLDERS:
            with open(os.path.join(out, "placeholders.txt"), "w") as f:
                f.write("\n".join(sorted(PLACEHOLDERS)))
        libs.append(out)
    PLACEHOLDERS.clear()
    for aar in test_aars:
        unpack(aar, tclasses, test_files)
    # the compilers always rebuild everything: drop class files that no AAR put there, so
    # classes of sources now excluded or deleted do not linger
    for d, keep in ((classes, main_files), (tclasses, test_files)):
        os.makedirs(d, exist_ok=True)
        open(os.path.join(d, ".aar-classes"), "w").close()
        for dp, _, fs in os.walk(d):
            for fn in fs:
                p = os.path.join(dp, fn)
                if fn.endswith(".class") and os.path.relpath(p, d) not in keep:
                    os.remove(p)
    manifest, ap = run_aapt(libs)

    cfg = os.path.join(tclasses, "com", "android", "tools")
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={manifest}\nandroid_resource_apk={ap}\n"
                f"android_custom_package={args.package}\n")

    copy_sources(args.src, args.src_out, args.excludes, "")
    if args.test_src_out:
        copy_sources([args.test_src], args.test_src_out, args.test_excludes, " test")


def copy_sources(roots, out, excludes, what):
    excludes = [e.strip() for e in re.sub(r"<!--.*?-->", "", excludes, flags=re.S).split()
                if e.strip()]
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(out)
    n = 0
    for root in roots:
        for d, _, fs in os.walk(root):
            for fn in fs:
                p = os.path.join(d, fn)
                rel = os.path.relpath(p, root)
                if not fn.endswith((".kt", ".java")) or any(fnmatch.fnmatch(rel, e) for e in excludes):
                    continue
                dst = os.path.join(out, rel)
                os.makedirs(os.path.dirname(dst), exist_ok=True)
                shutil.copy2(p, dst)
                n += 1
    log(f"{n}{what} source files to compile ({len(excludes)} exclude patterns)")

main()
