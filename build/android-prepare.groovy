// Runs inside Maven (gmavenplus-plugin, goal execute, phase initialize).
// 1. Unpacks every resolved AAR dependency (type aar) into target/aar/<g>_<a>_<v>/ and makes Maven
//    use its classes.jar as an ordinary jar on the compile/test/runtime class paths (same scope).
// 2. Relocates the kotlin-android-extensions compiler plugin (built for kotlin-compiler-embeddable)
//    so that it runs inside kotlin-maven-plugin's unshaded kotlin-compiler.
// 3. Runs Debian's aapt (v1) over the app's res/ plus the res/ of the main-scope AARs: writes the
//    resource APK that Robolectric loads (binary resources mode), R.java for the app package, and a
//    small R.java for every library package that has an R.txt, with the same final ids.
// Properties read from the POM (all optional): android.aapt, android.framework.apk, android.manifest,
// android.res, android.assets.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import java.util.zip.ZipEntry
import java.security.MessageDigest
import groovy.xml.XmlSlurper
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.commons.ClassRemapper
import org.objectweb.asm.commons.Remapper

def props = project.properties
File basedir = project.basedir
File target = new File(project.build.directory)
File aarRoot = new File(target, 'aar')
String aapt = props.getProperty('android.aapt', 'aapt')
String frameworkApk = props.getProperty('android.framework.apk', '/usr/share/android-framework-res/framework-res.apk')
File manifest = new File(basedir, props.getProperty('android.manifest', 'src/main/AndroidManifest.xml'))
File appRes = new File(basedir, props.getProperty('android.res', 'src/main/res'))
File appAssets = new File(basedir, props.getProperty('android.assets', 'src/main/assets'))
File rDir = new File(target, 'generated-sources/r')
File apk = new File(target, 'resources.ap_')

def unzip = { File zip, File dir ->
    dir.mkdirs()
    new ZipFile(zip).withCloseable { zf ->
        zf.entries().each { e ->
            File out = new File(dir, e.name)
            if (!out.canonicalPath.startsWith(dir.canonicalPath)) throw new IllegalStateException("bad entry ${e.name}")
            if (e.directory) { out.mkdirs() } else { out.parentFile.mkdirs(); out.withOutputStream { os -> os << zf.getInputStream(e) } }
        }
    }
}

// aapt (v1) rejects some aapt2-era syntax found in AAR resources; rewrite it to the aapt1 form.
def sanitizeRes = { File resDir ->
    if (!resDir.isDirectory()) return
    resDir.eachDirMatch(~/values.*/) { d ->
        d.eachFileMatch(~/.*\.xml/) { f ->
            String t = f.getText('UTF-8')
            String n = t.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                        .replaceAll(/<id\s+name="([^"]+)"\s*>\s*<\/id>/, '<item type="id" name="$1"/>')
                        // <attr name="android:x" format="..."/> inside declare-styleable: aapt1 says "already defined"
                        .replaceAll(/<attr\b[^>]*>/) { String m -> m.contains('name="android:') ? m.replaceAll(/\s+format="[^"]*"/, '') : m }
            if (n != t) f.write(n, 'UTF-8')
        }
    }
    // aapt2 resolves @id/x declared (@+id) anywhere; aapt1 wants it declared before use
    resDir.eachDir { d ->
        if (d.name.startsWith('values')) return
        d.eachFileMatch(~/.*\.xml/) { f ->
            String t = f.getText('UTF-8')
            String n = t.replace('="@id/', '="@+id/')
            if (n != t) f.write(n, 'UTF-8')
        }
    }
}

// ---- 0. Jetifier: pre-androidx AARs (android.support.*) -> androidx / material names ----------------
// Like Jetifier: exact class names (inner classes follow their outer class), android/support/annotation/*
// by package. Applied to every AAR's classes.jar at unpack time; a jar is rewritten only if it refers to a
// mapped name (the original is kept as classes-support.jar). Add a row when the log names a leftover.
def jetifyMap = [
    'android/support/v4/content/ContextCompat'                   : 'androidx/core/content/ContextCompat',
    'android/support/v4/view/NestedScrollingParent'              : 'androidx/core/view/NestedScrollingParent',
    'android/support/v4/view/NestedScrollingChild'               : 'androidx/core/view/NestedScrollingChild',
    'android/support/v4/view/NestedScrollingParentHelper'        : 'androidx/core/view/NestedScrollingParentHelper',
    'android/support/v4/view/NestedScrollingChildHelper'         : 'androidx/core/view/NestedScrollingChildHelper',
    'android/support/v4/view/ScrollingView'                      : 'androidx/core/view/ScrollingView',
    'android/support/v4/view/ViewCompat'                         : 'androidx/core/view/ViewCompat',
    'android/support/v4/view/ViewPager'                          : 'androidx/viewpager/widget/ViewPager',
    'android/support/v4/view/animation/FastOutSlowInInterpolator': 'androidx/interpolator/view/animation/FastOutSlowInInterpolator',
    'android/support/v4/widget/NestedScrollView'                 : 'androidx/core/widget/NestedScrollView',
    'android/support/v4/app/Fragment'                            : 'androidx/fragment/app/Fragment',
    'android/support/v4/app/FragmentActivity'                    : 'androidx/fragment/app/FragmentActivity',
    'android/support/v4/app/FragmentManager'                     : 'androidx/fragment/app/FragmentManager',
    'android/support/v4/app/ActivityCompat'                      : 'androidx/core/app/ActivityCompat',
    'android/support/v4/app/ActivityOptionsCompat'               : 'androidx/core/app/ActivityOptionsCompat',
    'android/support/v7/widget/RecyclerView'                     : 'androidx/recyclerview/widget/RecyclerView',
    'android/support/design/widget/AppBarLayout'                 : 'com/google/android/material/appbar/AppBarLayout',
    'android/support/design/widget/CoordinatorLayout'            : 'androidx/coordinatorlayout/widget/CoordinatorLayout',
]
def jetifyName = { String n ->
    if (n.startsWith('android/support/annotation/')) return 'androidx/annotation/' + n.substring('android/support/annotation/'.length())
    int d = n.indexOf('$')
    String m = jetifyMap[d < 0 ? n : n.substring(0, d)]
    m == null ? null : m + (d < 0 ? '' : n.substring(d))
}
def jetify = { File jar, String what ->
    if (!jar.isFile()) return
    def mapped = new java.util.concurrent.atomic.AtomicInteger()
    def left = new TreeSet<String>()
    def remapper = new Remapper() {
        @Override String map(String n) {
            if (!n.startsWith('android/support/')) return n
            String m = jetifyName(n)
            if (m == null) { left << n; return n }
            mapped.incrementAndGet(); return m
        }
    }
    File tmp = new File(jar.parentFile, 'classes-jetified.jar')
    new ZipFile(jar).withCloseable { zf ->
        new ZipOutputStream(new FileOutputStream(tmp)).withCloseable { zos ->
            zf.entries().each { e ->
                if (e.directory) return
                byte[] bytes = zf.getInputStream(e).bytes
                if (e.name.endsWith('.class') && new String(bytes, 'ISO-8859-1').contains('android/support/')) {
                    ClassWriter cw = new ClassWriter(0)
                    new ClassReader(bytes).accept(new ClassRemapper(cw, remapper), 0)
                    bytes = cw.toByteArray()
                }
                zos.putNextEntry(new ZipEntry(e.name)); zos.write(bytes); zos.closeEntry()
            }
        }
    }
    if (mapped.get() == 0) { tmp.delete(); return }
    jar.renameTo(new File(jar.parentFile, 'classes-support.jar'))
    tmp.renameTo(jar)
    log.info("Jetified ${what}: ${mapped.get()} references" + (left ? "; NOT mapped (add to jetifyMap): ${left}" : ''))
}

// ---- 1. AARs -> class path -------------------------------------------------------------------
def mainScopes = ['compile', 'provided', 'runtime', 'system'] as Set
def resLibs = []          // [package, resDir] for main-scope AARs, in resolution order
def rLibs = []           // [package, R.txt] for main-scope AARs whose R.txt is not empty
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    File dir = new File(aarRoot, "${a.groupId}_${a.artifactId}_${a.baseVersion}")
    File stamp = new File(dir, '.unpacked')
    String stampText = a.file.path + ':' + a.file.length() + ':sanitize-2:jetify-' + jetifyMap.hashCode()
    if (!stamp.exists() || stamp.text != stampText) {
        dir.deleteDir()
        unzip(a.file, dir)
        sanitizeRes(new File(dir, 'res'))
        jetify(new File(dir, 'classes.jar'), "${a}")
        stamp.text = stampText
    }
    File classes = new File(dir, 'classes.jar')
    if (!classes.exists()) { classes = new File(dir, 'empty-classes'); classes.mkdirs() }
    def handler = new DefaultArtifactHandler('jar')
    handler.addedToClasspath = true
    handler.language = 'java'
    a.artifactHandler = handler
    a.file = classes
    // libs/*.jar of an AAR (Bugly keeps all its classes there) are merged into the class path jar
    File libsDir = new File(dir, 'libs')
    def libJars = libsDir.isDirectory() ? libsDir.listFiles().findAll { it.name.endsWith('.jar') }.sort() : []
    if (libJars) {
        File merged = new File(dir, 'classes-merged.jar')
        if (!merged.exists()) {
            def names = new HashSet<String>()
            new ZipOutputStream(new FileOutputStream(merged)).withCloseable { zos ->
                ([classes] + libJars).findAll { it.isFile() }.each { j ->
                    new ZipFile(j).withCloseable { zf ->
                        zf.entries().each { e ->
                            if (e.directory || !names.add(e.name)) return
                            zos.putNextEntry(new ZipEntry(e.name)); zos << zf.getInputStream(e); zos.closeEntry()
                        }
                    }
                }
            }
        }
        a.file = merged
    }
    if (a.scope in mainScopes) {
        File libManifest = new File(dir, 'AndroidManifest.xml')
        String pkg = new XmlSlurper().parse(libManifest).@package.text()
        File rTxt = new File(dir, 'R.txt')
        if (rTxt.exists() && rTxt.length() > 0 && !rLibs.any { it[0] == pkg }) rLibs << [pkg, rTxt]
        File res = new File(dir, 'res')
        if (res.isDirectory() && res.list().length > 0) resLibs << [pkg, res]
    }
}
log.info("AAR classes put on class path: ${project.artifacts.count { it.file?.name == 'classes.jar' }}; " +
         "libraries with resources: ${resLibs.size()}; R packages: ${rLibs.size()}")

// ---- 1b. Kotlin metadata newer than the 1.7 compiler can read --------------------------------------
// android-all 15 (1.9), androidx.test:monitor 1.8.0 (1.9) and test-parameter-injector (2.2) carry
// META-INF/*.kotlin_module files that make kotlinc 1.7 fail ("incompatible version of Kotlin"), even
// unused. Put a copy without those module files on the class path instead (class files unchanged).
def moduleVersionTooNew = { File jar ->
    if (!jar.isFile() || !jar.name.endsWith('.jar')) return false
    new ZipFile(jar).withCloseable { zf ->
        zf.entries().findAll { !it.directory && it.name.startsWith('META-INF/') && it.name.endsWith('.kotlin_module') }.any { e ->
            def din = new DataInputStream(zf.getInputStream(e))
            int n = din.readInt()
            if (n < 2 || n > 5) return false
            int major = din.readInt(), minor = din.readInt()
            major > 1 || (major == 1 && minor > 8)
        }
    }
}
project.artifacts.each { a ->
    if (!moduleVersionTooNew(a.file)) return
    File stripped = new File(target, "stripped-kotlin-module/${a.groupId}_${a.artifactId}_${a.version}.jar")
    File stamp = new File(stripped.path + '.stamp')
    String stampText = a.file.path + ':' + a.file.length()
    if (!stripped.exists() || !stamp.exists() || stamp.text != stampText) {
        stripped.parentFile.mkdirs()
        java.nio.file.Files.copy(a.file.toPath(), stripped.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING)
        // zipfs copies untouched entries raw, so this is quick even for the 190 MB android-all
        java.nio.file.FileSystems.newFileSystem(stripped.toPath(), (ClassLoader) null).withCloseable { fs ->
            def doomed = []
            java.nio.file.Files.list(fs.getPath('/META-INF')).withCloseable { st ->
                st.each { p -> if (p.toString().endsWith('.kotlin_module')) doomed << p }
            }
            doomed.each { java.nio.file.Files.delete(it) }
        }
        stamp.text = stampText
        log.info("Removed newer-Kotlin module files from ${a}: ${stripped.name}")
    }
    a.file = stripped
}

// ---- 2. Relocated kotlin-android-extensions compiler plugin --------------------------------------
File kaeOut = new File(target, 'kotlin-plugins/android-extensions-compiler.jar')
URL probe = this.class.classLoader.getResource('org/jetbrains/kotlin/android/synthetic/AndroidComponentRegistrar.class')
if (probe == null) throw new IllegalStateException('kotlin-android-extensions must be a dependency of gmavenplus-plugin')
File kaeIn = new File(new URI(probe.toString().replaceFirst('^jar:', '').replaceFirst('!/.*$', '')))
if (!kaeOut.exists() || kaeOut.lastModified() < kaeIn.lastModified()) {
    kaeOut.parentFile.mkdirs()
    String shaded = 'org/jetbrains/kotlin/com/intellij/'
    def remapper = new Remapper() {
        @Override String map(String name) { name.startsWith(shaded) ? name.substring('org/jetbrains/kotlin/'.length()) : name }
    }
    new ZipFile(kaeIn).withCloseable { zf ->
        new ZipOutputStream(new FileOutputStream(kaeOut)).withCloseable { zos ->
            zf.entries().each { e ->
                if (e.directory) return
                byte[] bytes = zf.getInputStream(e).bytes
                if (e.name.endsWith('.class')) {
                    ClassWriter cw = new ClassWriter(0)
                    new ClassReader(bytes).accept(new ClassRemapper(cw, remapper), 0)
                    bytes = cw.toByteArray()
                }
                zos.putNextEntry(new ZipEntry(e.name)); zos.write(bytes); zos.closeEntry()
            }
        }
    }
    log.info("Relocated ${kaeIn.name} -> ${kaeOut}")
}

// ---- 3. aapt: R.java + resource APK -------------------------------------------------------------
if (!new File(frameworkApk).isFile())
    throw new IllegalStateException("${frameworkApk} not found: apt-get install aapt android-framework-res")
// aapt writes R.java for the app package (all resources, final ids) and R.txt; each library package
// then gets a small R.java holding just the names in its own R.txt, with the app's final ids.
def cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest.path, '-I', frameworkApk, '-J', rDir.path, '-F', apk.path,
           '--output-text-symbols', target.path, '-S', appRes.path]
resLibs.each { cmd += ['-S', it[1].path] }
if (appAssets.isDirectory()) cmd += ['-A', appAssets.path]
String appPkg = new XmlSlurper().parse(manifest).@package.text()
def libR = rLibs.findAll { it[0] != appPkg }

// Skip aapt when nothing changed (same command line, same input files).
def md = MessageDigest.getInstance('SHA-256')
md.update((cmd + libR.collect { it[0] }).join('\u0000').bytes)
File self = new File(basedir, 'build/android-prepare.groovy')
if (self.isFile()) md.update(self.bytes)
([manifest, appRes] + (appAssets.isDirectory() ? [appAssets] : [])).each { root ->
    if (root.isFile()) { md.update(root.path.bytes); md.update(root.bytes) }
    else root.eachFileRecurse(groovy.io.FileType.FILES) { f -> md.update(f.path.bytes); md.update(f.bytes) }
}
String digest = md.digest().encodeHex().toString()
File digestFile = new File(target, 'aapt.sha256')
if (digestFile.exists() && digestFile.text == digest && apk.exists() && rDir.isDirectory()) {
    log.info('aapt: resources up to date')
} else {
    rDir.deleteDir(); rDir.mkdirs()
    log.info("aapt: app res + ${resLibs.size()} library res dirs")
    def proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
    String out = proc.inputStream.text
    int rc = proc.waitFor()
    if (out.trim()) log.info(out.trim())
    if (rc != 0) throw new IllegalStateException("aapt failed (exit ${rc}): ${cmd.join(' ')}")
    // final values by "type name", from the app's R.txt
    def values = [:]
    new File(target, 'R.txt').eachLine { line ->
        def m = line =~ /^(int(?:\[\])?) (\w+) (\w+) (.*)$/
        if (m) values[m[0][2] + ' ' + m[0][3]] = [m[0][1], m[0][4]]
    }
    libR.each { lib ->
        String pkg = lib[0]
        def byType = new TreeMap<String, List<String>>()
        def missing = []
        lib[1].eachLine { line ->
            def m = line =~ /^(int(?:\[\])?) (\w+) (\w+) /
            if (!m) return
            String type = m[0][2], name = m[0][3]
            def v = values[type + ' ' + name]
            if (v == null) { missing << "${type}.${name}"; return }   // gone from the newer library version that was merged
            String decl = v[0] == 'int[]' ? "public static final int[] ${name} = ${v[1]};" : "public static final int ${name} = ${v[1]};"
            byType.computeIfAbsent(type) { [] } << decl
        }
        if (missing) log.info("R: ${pkg}: ${missing.size()} names of its R.txt are not in the merged resources, left out (as AGP does): ${missing.take(3)}...")
        File f = new File(rDir, pkg.replace('.', '/') + '/R.java')
        f.parentFile.mkdirs()
        f.withWriter('UTF-8') { w ->
            w << "/* Generated from the library's R.txt with the app's resource ids. */\npackage ${pkg};\n\npublic final class R {\n    private R() {}\n"
            byType.each { type, decls ->
                w << "    public static final class ${type} {\n        private ${type}() {}\n"
                decls.each { w << '        ' << it << '\n' }
                w << '    }\n'
            }
            w << '}\n'
        }
    }
    log.info("R: ${appPkg} (aapt) + ${libR.size()} library R classes")
    digestFile.text = digest
}
project.addCompileSourceRoot(rDir.path)

// ---- 4. Growing source set -------------------------------------------------------------------------
// Property android.sources: folders/files relative to src/main/java (commas or white space). Each listed
// .kt/.java file gets a symbolic link at the same relative path in target/selected-sources, and that
// folder replaces src/main/java as compile source root, so kapt, kotlinc and javac (-sourcepath too)
// see only the listed files. Without the property src/main/java is compiled whole, as before.
String listedSources = props.getProperty('android.sources')
if (listedSources?.trim()) {
    File srcRoot = new File(project.build.sourceDirectory)
    File selRoot = new File(target, 'selected-sources')
    if (selRoot.exists())   // links only: Files.walk does not follow them, delete() removes the link
        java.nio.file.Files.walk(selRoot.toPath()).sorted(Comparator.reverseOrder()).each { java.nio.file.Files.delete(it) }
    int n = 0
    File stubsRoot = new File(basedir, 'stubs')
    listedSources.split(/[,\s]+/).findAll { it }.each { String rel ->
        // stubs/... names a stand-in below stubs/, in its own package folders
        File root = rel.startsWith('stubs/') ? stubsRoot : srcRoot
        File from = new File(root, rel.startsWith('stubs/') ? rel.substring(6) : rel)
        def files = []
        if (from.name.contains('*')) {   // a pattern for the files of one folder, e.g. model/*.java
            String re = java.util.regex.Pattern.quote(from.name).replace('*', '\\E.*\\Q')
            from.parentFile.eachFileMatch(groovy.io.FileType.FILES, ~re) { files << it }
        } else if (!from.exists()) throw new IllegalStateException("android.sources: ${from} does not exist")
        else if (from.isDirectory()) from.eachFileRecurse(groovy.io.FileType.FILES) { files << it } else files << from
        files.findAll { it.name.endsWith('.kt') || it.name.endsWith('.java') }.each { File f ->
            File link = new File(selRoot, root.toPath().relativize(f.toPath()).toString())
            if (link.exists()) return
            link.parentFile.mkdirs()
            java.nio.file.Files.createSymbolicLink(link.toPath(), f.toPath())
            n++
        }
    }
    project.compileSourceRoots.remove(srcRoot.path)
    project.addCompileSourceRoot(selRoot.path)
    log.info("Sources: ${n} listed files of ${srcRoot} (android.sources) -> ${selRoot}")
}

// ---- 5. The backend stand-in (stubs/server) is compiled with the tests, which start it --------------
project.addTestCompileSourceRoot(new File(basedir, 'stubs/server').path)
