#!/usr/bin/env python3
"""Regenerates the dependency list between the GENERATED markers of pom.xml.

Maven cannot resolve many androidx/Google POMs transitively (AAR deps without <type>, exact
ranges naming unserved versions, Kotlin-multiplatform root artifacts). This walks the POMs (and
Gradle .module files, to find the Android/JVM artifact of a multiplatform root) from the ROOTS
below, keeps the highest version of each artifact, and writes every artifact as a direct
dependency with its real type and a wildcard exclusion. Run by hand after changing ROOTS:
    python3 build/gen_deps.py        (needs network access to Maven Central)
"""
import concurrent.futures, json, re, sys, urllib.request
import xml.etree.ElementTree as ET

REPO = "https://repo.maven.apache.org/maven2"
MAIN = """
androidx.compose.ui:ui-android:1.7.6 androidx.compose.foundation:foundation-android:1.7.6
androidx.compose.runtime:runtime-android:1.7.6 androidx.compose.animation:animation-android:1.7.6
androidx.compose.material:material-icons-core-android:1.7.6
androidx.compose.material:material-icons-extended-android:1.7.6
androidx.compose.material3:material3-android:1.3.1
androidx.activity:activity:1.9.3 androidx.activity:activity-compose:1.9.3
androidx.lifecycle:lifecycle-viewmodel-compose-android:2.8.7
androidx.lifecycle:lifecycle-runtime-android:2.8.7 androidx.lifecycle:lifecycle-livedata:2.8.7
androidx.lifecycle:lifecycle-runtime-compose-android:2.8.7
androidx.core:core:1.13.1 androidx.core:core-ktx:1.13.1
androidx.room:room-runtime-android:2.8.4 androidx.room:room-paging-android:2.8.4
androidx.paging:paging-runtime:3.4.0 androidx.paging:paging-compose-android:3.4.0
androidx.sqlite:sqlite-android:2.6.2 androidx.sqlite:sqlite-framework-android:2.6.2
androidx.appcompat:appcompat:1.7.0 com.google.android.material:material:1.12.0
androidx.collection:collection-jvm:1.5.0 com.jakewharton:butterknife:10.2.3
com.squareup.retrofit2:retrofit:2.11.0 com.squareup.retrofit2:converter-gson:2.11.0
com.squareup.okhttp3:okhttp:4.12.0 com.squareup.okhttp3:logging-interceptor:4.12.0
com.google.code.gson:gson:2.11.0
org.jetbrains.kotlinx:kotlinx-coroutines-core-jvm:1.9.0
org.jetbrains.kotlinx:kotlinx-coroutines-android:1.9.0
com.google.firebase:firebase-messaging:24.1.0 com.google.firebase:firebase-iid:21.1.0
com.google.android.gms:play-services-tasks:18.0.2
""".split()
TEST = """
junit:junit:4.13.2 org.robolectric:robolectric:4.18.1
androidx.compose.ui:ui-test-junit4-android:1.7.6 androidx.compose.ui:ui-test-manifest:1.7.6
androidx.test:core:1.7.0 androidx.test:monitor:1.8.0 androidx.test:runner:1.7.0
androidx.test.ext:junit:1.3.0 androidx.test.espresso:espresso-core:3.7.0
""".split()
# versions forced whatever the tree asks for
PINS = {"androidx.collection:collection": "1.5.0", "androidx.collection:collection-jvm": "1.5.0",
        "androidx.collection:collection-ktx": "1.5.0",
        "org.robolectric:nativeruntime-dist-compat": "1.0.19",
        "androidx.test:core": "1.7.0", "androidx.test:monitor": "1.8.0",
        "androidx.test:runner": "1.7.0", "androidx.test.ext:junit": "1.3.0",
        "androidx.test.espresso:espresso-core": "3.7.0",
        "androidx.test.espresso:espresso-idling-resource": "3.7.0"}
# group:artifact prefixes held at one version (the newest lifecycle/compose ask for Compose 1.10)
PIN_PREFIX = {"androidx.compose.ui:": "1.7.6", "androidx.compose.foundation:": "1.7.6",
              "androidx.compose.runtime:": "1.7.6", "androidx.compose.animation:": "1.7.6",
              "androidx.compose.material:": "1.7.6", "androidx.lifecycle:": "2.8.7"}
SKIP = re.compile(r"^(org\.jetbrains\.kotlin:|androidx\.paging:paging-common-desktop|"
                  r"com\.google\.android\.gms:play-services-basement-license|"
                  r"org\.robolectric:android-all)")
NS = "{http://maven.apache.org/POM/4.0.0}"
_cache = {}


def fetch(path):
    if path not in _cache:
        try:
            with urllib.request.urlopen(f"{REPO}/{path}", timeout=60) as r:
                _cache[path] = r.read()
        except Exception:
            _cache[path] = None
    return _cache[path]


def vkey(v):
    return [(0, int(p)) if p.isdigit() else (-1, p) for p in re.split(r"[.\-]", v)]


def gpath(g, a, v, ext):
    return f"{g.replace('.', '/')}/{a}/{v}/{a}-{v}.{ext}"


def t(el, name):
    x = el.find(NS + name)
    return x.text.strip() if x is not None and x.text else None


def model(g, a, v):
    """(packaging, properties, depMgmt, deps, xml text) with the parent chain merged."""
    data = fetch(gpath(g, a, v, "pom"))
    if data is None:
        raise SystemExit(f"no POM for {g}:{a}:{v}")
    root = ET.fromstring(data)
    props, mgmt = {}, {}
    par = root.find(NS + "parent")
    if par is not None:
        _, pp, pm, _, _ = model(t(par, "groupId"), t(par, "artifactId"), t(par, "version"))
        props.update(pp)
        mgmt.update(pm)
    props.update({"project.version": v, "version": v, "project.groupId": g, "pom.version": v})
    pr = root.find(NS + "properties")
    if pr is not None:
        for p in pr:
            props[p.tag.replace(NS, "")] = (p.text or "").strip()

    def sub(s):
        for _ in range(5):
            s = re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), s or "")
        return s
    dm = root.find(f"{NS}dependencyManagement/{NS}dependencies")
    for d in (dm if dm is not None else []):
        dg, da, dv = sub(t(d, "groupId")), sub(t(d, "artifactId")), sub(t(d, "version"))
        if t(d, "scope") == "import":
            mgmt.update(model(dg, da, dv.strip("[]"))[2])
        else:
            mgmt[f"{dg}:{da}"] = dv
    deps = []
    ds = root.find(f"{NS}dependencies")
    for d in (ds if ds is not None else []):
        if t(d, "scope") in ("test", "provided", "system") or t(d, "optional") == "true":
            continue
        dg, da = sub(t(d, "groupId")), sub(t(d, "artifactId"))
        dv = sub(t(d, "version")) or mgmt.get(f"{dg}:{da}")
        deps.append((dg, da, dv, t(d, "type")))
    return t(root, "packaging") or "jar", props, mgmt, deps, data


def platform(g, a, v):
    """The Android (or JVM) artifact a Kotlin-multiplatform root redirects to, else itself."""
    mod = fetch(gpath(g, a, v, "module"))
    if mod is None:
        return g, a, v
    variants = json.loads(mod).get("variants", [])
    for want in ("androidJvm", "jvm"):
        for var in variants:
            if var.get("attributes", {}).get("org.jetbrains.kotlin.platform.type") == want \
                    and "available-at" in var:
                at = var["available-at"]
                return at["group"], at["module"], at["version"]
    return g, a, v


def resolve_version(g, a, v):
    if not v:
        raise SystemExit(f"no version for {g}:{a}")
    v = PINS.get(f"{g}:{a}", v)
    for p, pv in PIN_PREFIX.items():
        if f"{g}:{a}".startswith(p):
            v = pv
    m = re.fullmatch(r"\[([^,\]]+)\]", v) or re.fullmatch(r"[\[(]([^,]+),.*", v)
    return m.group(1) if m else v


WHY = {}


def walk(roots):
    best, info = {}, {}
    todo = [tuple(r.split(":")) for r in roots]
    with concurrent.futures.ThreadPoolExecutor(8) as ex:
        while todo:
            # prefetch POMs and module files in parallel
            list(ex.map(lambda c: (fetch(gpath(*c, "pom")), fetch(gpath(*c, "module"))), todo))
            nxt = []
            for g, a, v in todo:
                g, a, v = platform(g, a, resolve_version(g, a, v))
                ga = f"{g}:{a}"
                if SKIP.match(ga) or (ga in best and vkey(best[ga]) >= vkey(v)):
                    continue
                best[ga] = v
                pack, _, _, deps, _ = model(g, a, v)
                info[ga] = "aar" if pack == "aar" else "jar"
                for dg, da, dv, _ in deps:
                    WHY.setdefault(f"{dg}:{da}:{dv}", ga + ":" + v)
                    nxt.append((dg, da, resolve_version(dg, da, dv)))
            todo = nxt
    # a pre-multiplatform artifact X is superseded by X-android / X-jvm of the same library
    for ga in list(best):
        if ga + "-android" in best or ga + "-jvm" in best:
            del best[ga]
    return best, info


def main():
    main_best, info = walk(MAIN)
    test_best, tinfo = walk(MAIN + TEST)
    info.update(tinfo)
    lines = []
    for ga in sorted(test_best):
        g, a = ga.split(":")
        scope = "" if ga in main_best else "<scope>test</scope>"
        typ = "<type>aar</type>" if info[ga] == "aar" else ""
        lines.append(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId>"
                     f"<version>{test_best[ga]}</version>{typ}{scope}<exclusions><exclusion>"
                     f"<groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>"
                     f"</dependency>")
    pom = open("pom.xml").read()
    a, b = "<!-- GENERATED by build/gen_deps.py: BEGIN -->", "<!-- GENERATED: END -->"
    i, j = pom.index(a) + len(a), pom.index(b)
    open("pom.xml", "w").write(pom[:i] + "\n" + "\n".join(lines) + "\n    " + pom[j:])
    if "-v" in sys.argv:
        for k, w in sorted(WHY.items()):
            print(k, "<-", w, file=sys.stderr)
    print(f"{len(lines)} dependencies ({len(main_best)} main)", file=sys.stderr)


if __name__ == "__main__":
    main()
